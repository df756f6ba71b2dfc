/* Stand-in for AgentWeb's DefaultWebClient (see AgentWeb.java): the one constant the app passes. */
package com.just.agentweb;

public class DefaultWebClient {
    public enum OpenOtherPageWays {
        /**
         * AgentWeb also defines ASK and DISALLOW.
         */
        DERECT
    }
}
