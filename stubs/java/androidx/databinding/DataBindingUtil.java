/*
 * Stand-in for androidx.databinding's DataBindingUtil (the data-binding runtime, which no registry
 * here serves): setContentView sets the layout and returns the binding class named after it, as the
 * data-binding compiler names them (activity_system_permission gives
 * <package>.databinding.ActivitySystemPermissionBinding), built on the layout's root view.
 */
package androidx.databinding;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {

	@SuppressWarnings("unchecked")
	public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
		activity.setContentView(layoutId);
		View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		StringBuilder name = new StringBuilder(activity.getResources().getResourcePackageName(layoutId) + ".databinding.");
		for (String word : activity.getResources().getResourceEntryName(layoutId).split("_")) {
			name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
		}
		try {
			return (T) Class.forName(name.append("Binding").toString(), true, activity.getClassLoader())
					.getConstructor(View.class).newInstance(root);
		} catch (ReflectiveOperationException e) {
			// Throws for a layout with no binding class, where data binding's own setContentView
			// returns null.
			throw new IllegalStateException(e);
		}
	}
}
