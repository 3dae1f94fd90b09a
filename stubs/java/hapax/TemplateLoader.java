/*
 * Stand-in for the template library's loader.
 */
package hapax;

public interface TemplateLoader {

    Template getTemplate(String name) throws TemplateException;
}
