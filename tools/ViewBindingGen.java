/*
 * Generates Java source for one view binding class per layout XML file. main lists the .xml files
 * in LAYOUT_DIR, and write parses each one with DOM and has collect gather every element that
 * carries an id. From these it emits a class named after the file, with one field per id plus
 * getRoot, inflate and bind. type turns a tag into a fully qualified class, and camel turns
 * snake_case names into Java identifiers for both class and field names. The output folder is
 * OUT_DIR plus the package path plus databinding.
 */
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes one view binding class per layout, as the Android plugin does: a public final
 * field per view with an android:id (camelCase, typed by its tag), getRoot() typed by
 * the root's tag, inflate(LayoutInflater), inflate(LayoutInflater, ViewGroup, boolean)
 * and bind(View).
 * usage: java ViewBindingGen.java LAYOUT_DIR OUT_DIR PACKAGE
 */
public class ViewBindingGen {
    public static void main(String[] args) throws Exception {
        File[] layouts = new File(args[0]).listFiles((d, n) -> n.endsWith(".xml"));
        String pkg = args[2];
        File out = new File(args[1], pkg.replace('.', '/') + "/databinding");
        out.mkdirs();
        // listFiles gives null when LAYOUT_DIR is missing or unreadable. The check comes after
        // mkdirs, so the output folder is created even then.
        if (layouts == null) return;
        for (File layout : layouts) {
            write(layout, out, pkg);
        }
    }

    /**
     * A tag containing a dot is kept as written, since it is already a full class name. View and
     * ViewStub map to android.view, WebView maps to android.webkit, and any other bare tag gets
     * android.widget, e.g. TextView becomes android.widget.TextView.
     */
    static String type(String tag) {
        if (tag.contains(".")) return tag;
        switch (tag) {
            case "View": case "ViewStub": return "android.view." + tag;
            case "WebView": return "android.webkit.WebView";
            default: return "android.widget." + tag;
        }
    }

    /**
     * Splits on underscores and upper-cases the first letter of each part, except the first part
     * when upper is false. The rest of each part keeps its case, and empty parts from doubled or
     * edge underscores are skipped. E.g. activity_main with true gives ActivityMain; btn_ok with
     * false gives btnOk.
     */
    static String camel(String s, boolean upper) {
        StringBuilder b = new StringBuilder();
        for (String part : s.split("_")) {
            if (part.isEmpty()) continue;
            b.append(b.length() == 0 && !upper ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1));
        }
        return b.toString();
    }

    /**
     * Pre-order walk that adds the element's own id before its children's, so fields follow
     * document order. The parser is not namespace-aware, so "android:id" matches the attribute by
     * its literal qualified name. Each entry is {qualified type, id name after the slash}.
     */
    static void collect(Element e, List<String[]> views) {
        String id = e.getAttribute("android:id");
        if (id.startsWith("@+id/") || id.startsWith("@id/")) {
            views.add(new String[]{type(e.getTagName()), id.substring(id.indexOf('/') + 1)});
        }
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) collect((Element) n, views);
        }
    }

    static void write(File layout, File out, String pkg) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(layout).getDocumentElement();
        String name = layout.getName().replace(".xml", "");
        String cls = camel(name, true) + "Binding";
        String rootType = type(root.getTagName());
        List<String[]> views = new ArrayList<>();
        collect(root, views);
        StringBuilder s = new StringBuilder();
        s.append("package ").append(pkg).append(".databinding;\n\n");
        s.append("public final class ").append(cls).append(" implements androidx.viewbinding.ViewBinding {\n");
        s.append("  private final ").append(rootType).append(" rootView;\n");
        for (String[] v : views) s.append("  public final ").append(v[0]).append(' ').append(camel(v[1], false)).append(";\n");
        s.append("\n  private ").append(cls).append("(android.view.View rootView) {\n");
        // rootView is cast to the root tag's type, and each field is then found by id under that
        // root.
        s.append("    this.rootView = (").append(rootType).append(") rootView;\n");
        for (String[] v : views) {
            s.append("    this.").append(camel(v[1], false)).append(" = (").append(v[0]).append(") rootView.findViewById(")
                    .append(pkg).append(".R.id.").append(v[1]).append(");\n");
        }
        s.append("  }\n\n  @Override\n  public ").append(rootType).append(" getRoot() {\n    return rootView;\n  }\n\n");
        s.append("  public static ").append(cls).append(" inflate(android.view.LayoutInflater inflater) {\n    return inflate(inflater, null, false);\n  }\n\n");
        s.append("  public static ").append(cls).append(" inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent, boolean attachToParent) {\n");
        // Always inflates with attachToParent false and adds the view to the parent itself when
        // asked. This way bind receives the layout's own root, not the parent.
        s.append("    android.view.View root = inflater.inflate(").append(pkg).append(".R.layout.").append(name).append(", parent, false);\n");
        s.append("    if (attachToParent) parent.addView(root);\n    return bind(root);\n  }\n\n");
        s.append("  public static ").append(cls).append(" bind(android.view.View rootView) {\n    return new ").append(cls).append("(rootView);\n  }\n}\n");
        Files.writeString(new File(out, cls + ".java").toPath(), s.toString(), StandardCharsets.UTF_8);
    }
}
