/*
 * Stand-in for the template library's dictionary: the variables and sections a template is
 * rendered with.
 */
package hapax;

public interface TemplateDataDictionary {

    void setVariable(String name, String value);

    /**
     * Adds one more repetition of section NAME and returns its own dictionary, whose lookups
     * fall back to this one.
     */
    TemplateDataDictionary addSection(String name);
}
