/*
 * Inflates every layout in R.layout inside a Robolectric FragmentActivity, then scans each Java
 * source under src/main/java for R.layout and R.id references. For each source that names at least
 * one inflated layout, every R.id it reads must be found by findViewById in at least one of those
 * inflated trees. Ids that are not found collect as "file: id" strings, so one assertion reports
 * them all.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    /**
     * Every layout inflates in an activity, its custom widgets built from XML, and every view id that a class inflating
     * it looks up (R.id.x in that class's source) is found in what it inflates.
     */
    @Test
    public void layoutsInflateWithTheViewsTheirClassesFind() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Map<String, View> inflated = new HashMap<>();
        for (Field layout : R.layout.class.getFields()) {
            // Each layout is inflated against a throwaway FrameLayout parent with attachToRoot
            // false, so the root's layout params resolve without attaching anything; a custom
            // widget that cannot be built from XML throws here and fails the test.
            inflated.put(layout.getName(), LayoutInflater.from(activity).inflate(layout.getInt(null),
                    new FrameLayout(activity), false));
        }
        Pattern layoutName = Pattern.compile("\\bR\\.layout\\.(\\w+)");
        // The lookbehind skips matches preceded by a word character or a dot, such as
        // android.R.id.content; those are not fields of the app's R.id, and getField would throw
        // NoSuchFieldException on them.
        Pattern idName = Pattern.compile("(?<![\\w.])R\\.id\\.(\\w+)");
        List<String> missing = new ArrayList<>();
        List<Path> sources;
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            sources = files.filter(path -> path.toString().endsWith(".java")).collect(Collectors.toList());
        }
        for (Path source : sources) {
            String text = new String(Files.readAllBytes(source), StandardCharsets.UTF_8);
            List<View> views = new ArrayList<>();
            for (Matcher m = layoutName.matcher(text); m.find(); ) {
                if (inflated.containsKey(m.group(1))) {
                    views.add(inflated.get(m.group(1)));
                }
            }
            // A source that names none of the inflated layouts has no views to check its ids
            // against.
            if (views.isEmpty()) {
                continue;
            }
            // The label lets one matching view skip straight to the next id, so an id is recorded
            // missing only when every candidate view fails to find it.
            next:
            for (Matcher m = idName.matcher(text); m.find(); ) {
                int id = R.id.class.getField(m.group(1)).getInt(null);
                for (View view : views) {
                    if (view.findViewById(id) != null) {
                        continue next;
                    }
                }
                missing.add(source.getFileName() + ": " + m.group(1));
            }
        }
        assertEquals("[]", missing.toString());
    }
}
