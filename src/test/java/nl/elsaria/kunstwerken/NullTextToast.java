package nl.elsaria.kunstwerken;

import android.content.Context;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Android's Toast.makeText takes a null text, as MapActivity's shared toast has at first;
 * Robolectric's own Toast shadow fails on it. Set in robolectric.properties.
 */
@Implements(Toast.class)
public class NullTextToast extends ShadowToast {

	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		return ShadowToast.makeText(context, text == null ? "" : text, duration);
	}
}
