/*
 * Stand-in for the template library's class-path loader: template NAME is the resource
 * base + NAME + ".xtm", read as UTF-8.
 */
package hapax;

import java.io.InputStream;
import java.util.Scanner;

public class TemplateResourceLoader implements TemplateLoader {

    private final String base;

    private TemplateResourceLoader(String base) {
        this.base = base;
    }

    public static TemplateLoader create(String base) {
        return new TemplateResourceLoader(base);
    }

    public Template getTemplate(String name) throws TemplateException {
        InputStream in = TemplateResourceLoader.class.getClassLoader().getResourceAsStream(base + name + ".xtm");
        if (in == null) {
            throw new TemplateException("no template " + base + name);
        }
        try (Scanner scanner = new Scanner(in, "UTF-8")) {
            return new Template(scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "", this);
        }
    }
}
