// Stand-in for the analytics service: it prints and keeps each hit it is sent.
package standin.analytics;

import java.util.ArrayList;
import java.util.List;

public final class Analytics {
    public static final List<String> hits = new ArrayList<>();

    private Analytics() {
    }

    public static synchronized void send(String kind, Object... fields) {
        StringBuilder line = new StringBuilder(kind);
        for (Object field : fields) {
            line.append(' ').append(field);
        }
        hits.add(line.toString());
        System.out.println("[analytics] " + line);
    }
}
