/*
 * Checks the generated view bindings. Each field of every binding must be the very view its root
 * finds by that view's id, and bind must fail with a NullPointerException that names a required
 * view missing from the layout.
 */
package eu.alvonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import java.lang.reflect.Field;

import org.junit.Test;
import org.zennodor.DeviceTest;
import org.zennodor.R;

import eu.alvonor.common.databinding.KevinViewSelectionBinding;
import host.Bindings;

public class BindingsTest extends DeviceTest {

    @Test
    public void eachFieldIsAViewOfTheBindingsLayout() throws Exception {
        for (ViewBinding binding : Bindings.inflateAll()) {
            for (Field field : Bindings.fields(binding)) {
                View view = (View) field.get(binding);
                // The message names the binding class and the field, so a failure points at the
                // wrong mapping.
                assertSame(binding.getClass().getSimpleName() + "." + field.getName(), view, binding.getRoot().findViewById(view.getId()));
            }
        }
    }

    @Test
    public void bindNamesTheFirstMissingView() {
        LinearLayout row = new LinearLayout(app);
        LayoutInflater.from(app).inflate(R.layout.kevin_view_selection, row);
        // Inflating into a plain row and then removing the title view leaves a layout that bind
        // must reject.
        row.removeView(row.findViewById(R.id.title_view));
        NullPointerException error = assertThrows(NullPointerException.class, () -> KevinViewSelectionBinding.bind(row));
        // The message carries the removed view's full resource name.
        assertEquals("Missing required view with ID: org.zennodor:id/title_view", error.getMessage());
    }
}
