import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.*;
import java.util.*;
public class FindComponents {
    public static void main(String[] a) throws Exception {
        List<URL> urls = new ArrayList<>();
        for (String p : a[0].split(":")) urls.add(new File(p).toURI().toURL());
        URLClassLoader cl = new URLClassLoader(urls.toArray(new URL[0]), null);
        Class<?> act = cl.loadClass("android.app.Activity"), svc = cl.loadClass("android.app.Service"), rcv = cl.loadClass("android.content.BroadcastReceiver");
        Path root = Paths.get(a[1]);
        List<Path> files = new ArrayList<>();
        Files.walk(root).filter(p -> p.toString().endsWith(".class") && !p.toString().contains("$")).forEach(files::add);
        Collections.sort(files);
        for (Path p : files) {
            String name = root.relativize(p).toString().replace('/', '.').replaceAll("\\.class$", "");
            if (!name.startsWith("com.galmeto") && !name.startsWith("com.megvii") && !name.startsWith("com.alipay")) continue;
            try {
                Class<?> c = Class.forName(name, false, cl);
                if (java.lang.reflect.Modifier.isAbstract(c.getModifiers())) continue;
                String kind = act.isAssignableFrom(c) ? "activity" : svc.isAssignableFrom(c) ? "service" : rcv.isAssignableFrom(c) ? "receiver" : null;
                if (kind != null) System.out.println(kind + " " + name);
            } catch (Throwable t) { System.err.println("skipped " + name + ": " + t); }
        }
    }
}
