/*
 * Delivers Aria download-task events to a DownActivity. setListener stores the target, and each
 * callback forwards the task to the matching public method of that activity. The target must be
 * set before any event arrives, because the callbacks dereference it.
 */
package com.app.cjrjk;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

/**
 * 将Aria的下载任务回调转发给{@link DownActivity}
 */
public final class DownActivity$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {
  private DownActivity obj;
    
  /**
   * The cast throws ClassCastException if the target is not a DownActivity.
   */
  @Override public void setListener(Object targetListener) {
    obj = (DownActivity) targetListener;
  }
    
  @Override public void onPre(DownloadTask task) {
    this.obj.onPre(
        task);
  }

  @Override public void onWait(DownloadTask task) {
    this.obj.onWait(
        task);
  }

  @Override public void onTaskCancel(DownloadTask task) {
    this.obj.taskCancel(
        task);
  }

  @Override public void onTaskComplete(DownloadTask task) {
    this.obj.taskComplete(
        task);
  }

  /**
   * Only the task is forwarded; the exception is dropped here.
   */
  @Override public void onTaskFail(DownloadTask task, Exception e) {
    this.obj.taskFail(
        task);
  }

  @Override public void onTaskResume(DownloadTask task) {
    this.obj.taskResume(
        task);
  }

  @Override public void onTaskRunning(DownloadTask task) {
    this.obj.taskRunning(
        task);
  }

  @Override public void onTaskStart(DownloadTask task) {
    this.obj.taskStart(
        task);
  }

  @Override public void onTaskStop(DownloadTask task) {
    this.obj.taskStop(
        task);
  }
}
