package hapax;

/**
 * Stand-in for the template library's loader.
 */
public interface TemplateLoader {

    Template getTemplate(String name) throws TemplateException;
}
