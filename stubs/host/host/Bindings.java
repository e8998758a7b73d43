package host;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.zennodor.R;

import eu.alvonor.accounts.databinding.KevinActivityAccountLinkingBinding;
import eu.alvonor.accounts.databinding.KevinFragmentAccountLinkingBinding;
import eu.alvonor.accounts.databinding.KevinFragmentBankSelectionBinding;
import eu.alvonor.accounts.databinding.KevinFragmentCountrySelectionBinding;
import eu.alvonor.accounts.databinding.KevinViewBankListItemBinding;
import eu.alvonor.accounts.databinding.KevinViewCountryListItemBinding;
import eu.alvonor.common.databinding.KevinViewSelectionBinding;
import eu.alvonor.inapppayments.databinding.KevinActivityPaymentSessionBinding;
import eu.alvonor.inapppayments.databinding.KevinFragmentPaymentConfirmationBinding;

/**
 * Example of the payment SDK's view bindings (eu.alvonor): inflates each one as its screen would
 * (activities and list items on their own, fragment pages and SelectionView's row into a parent)
 * and prints its root and the view of each field. Run: mvn -B test -Dtest=Bindings
 */
@RunWith(DeviceRunner.class)
public class Bindings {

    /** Each of the nine bindings, inflated in the app's theme. */
    public static List<ViewBinding> inflateAll() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        return Arrays.asList(
                KevinActivityAccountLinkingBinding.inflate(inflater),
                KevinActivityPaymentSessionBinding.inflate(inflater),
                KevinViewBankListItemBinding.inflate(inflater),
                KevinViewCountryListItemBinding.inflate(inflater),
                KevinFragmentAccountLinkingBinding.inflate(inflater, new ConstraintLayout(context)),
                KevinFragmentBankSelectionBinding.inflate(inflater, new ConstraintLayout(context)),
                KevinFragmentCountrySelectionBinding.inflate(inflater, new ConstraintLayout(context)),
                KevinFragmentPaymentConfirmationBinding.inflate(inflater, new ConstraintLayout(context)),
                KevinViewSelectionBinding.inflate(inflater, new LinearLayout(context)));
    }

    /** The binding's public view fields. */
    public static List<Field> fields(ViewBinding binding) {
        return Arrays.stream(binding.getClass().getFields()).filter(f -> View.class.isAssignableFrom(f.getType())).toList();
    }

    @Test
    public void print() throws Exception {
        for (ViewBinding binding : inflateAll()) {
            System.out.println(binding.getClass().getSimpleName() + ": root " + binding.getRoot().getClass().getSimpleName());
            for (Field field : fields(binding)) {
                View view = (View) field.get(binding);
                System.out.println("  " + field.getName() + " = " + view.getClass().getSimpleName()
                        + " @id/" + view.getResources().getResourceEntryName(view.getId()));
            }
        }
    }
}
