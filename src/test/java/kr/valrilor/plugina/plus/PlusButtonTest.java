/*
 * Checks that the two plus-button controllers add a PlusOneButton over the current activity, and
 * that the keyed controller can move, show, hide, refresh and list its buttons by id. Each
 * controller call is followed by idle() before the views are inspected, and its messages are read
 * from the "AndroidNative" log.
 */
package kr.valrilor.plugina.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.plus.PlusOneButton;

import org.junit.Test;

import kr.valrilor.plugina.R;
import kr.valrilor.plugina.UnityTestBase;
import kr.valrilor.plugina.plus.controllers.AN_Controller;
import kr.valrilor.plugina.plus.controllers.AN_PlusButtonController;

public class PlusButtonTest extends UnityTestBase {

    /**
     * The button must sit in a FrameLayout, since its layout params are cast to
     * FrameLayout.LayoutParams; gravity, left and top margins and visibility are compared.
     */
    private static void assertPlaced(View button, int gravity, int x, int y, int visibility) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) button.getLayoutParams();
        assertEquals(gravity, params.gravity);
        assertEquals(x, params.leftMargin);
        assertEquals(y, params.topMargin);
        assertEquals(visibility, button.getVisibility());
    }

    @Test
    public void layoutButtonIsAddedOverTheActivity() {
        AN_Controller.createPlusButton(1, "http://example.com/a", 2, 1);
        idle();
        View button = activity.findViewById(R.id.plus_one_button);
        assertEquals("http://example.com/a", button.getTag());
        View overlay = (View) button.getParent();
        // The button's parent is an overlay placed straight into the activity's content view and
        // stretched to its full width.
        assertSame(activity.findViewById(android.R.id.content), overlay.getParent());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, overlay.getLayoutParams().width);
    }

    @Test
    public void managedButtonIsPlacedMovedShownHiddenAndRefreshed() {
        AN_PlusButtonController.createPlusButton(7, "http://example.com/p", 2, 2);
        idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The new overlay is the last child of the content view and the button is its first child.
        PlusOneButton button = (PlusOneButton) ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
        assertEquals("http://example.com/p", button.getTag());
        // With these arguments the button starts at bottom left, with zero margins, and visible.
        assertPlaced(button, Gravity.BOTTOM | Gravity.LEFT, 0, 0, View.VISIBLE);

        AN_PlusButtonController.setPosition(40, 80, 7);
        AN_PlusButtonController.hide(7);
        idle();
        // setPosition turns the placement into top-left margins, here 40 and 80 pixels, replacing
        // the earlier gravity.
        assertPlaced(button, Gravity.TOP | Gravity.LEFT, 40, 80, View.GONE);
        AN_PlusButtonController.setGravity(Gravity.CENTER, 7);
        AN_PlusButtonController.show(7);
        idle();
        // setGravity changes only the gravity; the margins from setPosition stay.
        assertPlaced(button, Gravity.CENTER, 40, 80, View.VISIBLE);

        button.setTag(null);
        AN_PlusButtonController.refresh(7);
        idle();
        // refresh initializes the button again with its stored URL, which restores the tag cleared
        // above.
        assertEquals("http://example.com/p", button.getTag());

        AN_PlusButtonController.print();
        AN_PlusButtonController.show(99);
        String log = logs("AndroidNative").toString();
        assertTrue(log.contains("id: 7 url: http://example.com/p"));
        // An unknown id is logged as not found, and the call returns without an error.
        assertTrue(log.contains("PlusButton show: Button with id: 99 not found"));
    }
}
