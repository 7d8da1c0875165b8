/*
 * Stand-in for the ConvenientBanner library's page holder (bigkoo ConvenientBanner, which no registry
 * serves), in the package the app imports it from: makes one page's view and fills it with its data.
 */
package banner;

import android.content.Context;
import android.view.View;

public interface PageHolder<T> {
	View createView(Context context);

	void updateView(Context context, int position, T data);
}
