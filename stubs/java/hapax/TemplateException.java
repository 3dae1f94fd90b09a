/*
 * Stand-in for the template library's error: a template that cannot be loaded.
 */
package hapax;

public class TemplateException extends Exception {

    public TemplateException(String message) {
        super(message);
    }
}
