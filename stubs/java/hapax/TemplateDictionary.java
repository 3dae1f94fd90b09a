/*
 * Stand-in for the template library's dictionary.
 */
package hapax;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TemplateDictionary implements TemplateDataDictionary {

    private final TemplateDictionary parent;
    private final Map<String, String> variables = new HashMap<String, String>();
    private final Map<String, List<TemplateDictionary>> sections = new HashMap<String, List<TemplateDictionary>>();

    private TemplateDictionary(TemplateDictionary parent) {
        this.parent = parent;
    }

    public static TemplateDataDictionary create() {
        return new TemplateDictionary(null);
    }

    public void setVariable(String name, String value) {
        variables.put(name, value);
    }

    public TemplateDataDictionary addSection(String name) {
        TemplateDictionary section = new TemplateDictionary(this);
        if (!sections.containsKey(name)) {
            sections.put(name, new ArrayList<TemplateDictionary>());
        }
        sections.get(name).add(section);
        return section;
    }

    /**
     * The variable from this dictionary or the nearest parent that has it, or "" when none has.
     */
    String getVariable(String name) {
        if (variables.containsKey(name)) {
            return variables.get(name);
        }
        return parent == null ? "" : parent.getVariable(name);
    }

    List<TemplateDictionary> getSections(String name) {
        return sections.containsKey(name) ? sections.get(name) : Collections.<TemplateDictionary>emptyList();
    }
}
