/*
 * Stand-in for the template library's template. {{NAME}} writes a variable; {{#NAME}}...{{/NAME}}
 * writes its body once for each section NAME; {{>NAME}} writes template NAME from the same loader
 * once for each section NAME.
 */
package hapax;

public class Template {

    private final String text;
    private final TemplateLoader loader;

    Template(String text, TemplateLoader loader) {
        this.text = text;
        this.loader = loader;
    }

    public String renderToString(TemplateDataDictionary dictionary) throws TemplateException {
        return render(text, (TemplateDictionary) dictionary);
    }

    private String render(String text, TemplateDictionary dictionary) throws TemplateException {
        StringBuilder out = new StringBuilder();
        int at = 0;
        for (int open = text.indexOf("{{"); open >= 0; open = text.indexOf("{{", at)) {
            out.append(text, at, open);
            int close = text.indexOf("}}", open);
            String tag = text.substring(open + 2, close);
            String name = tag.substring(1);
            at = close + 2;
            if (tag.startsWith("#")) {
                int end = text.indexOf("{{/" + name + "}}", at);
                for (TemplateDictionary section : dictionary.getSections(name)) {
                    out.append(render(text.substring(at, end), section));
                }
                at = end + name.length() + 5;
            } else if (tag.startsWith(">")) {
                for (TemplateDictionary section : dictionary.getSections(name)) {
                    out.append(loader.getTemplate(name).renderToString(section));
                }
            } else {
                out.append(dictionary.getVariable(tag));
            }
        }
        return out.append(text.substring(at)).toString();
    }
}
