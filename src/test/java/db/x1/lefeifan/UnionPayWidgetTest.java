/*
 * Runs two UnionPay widgets inside a bare Robolectric activity and checks each one through its own
 * views. It checks that the text bubble shows its message and closes on a tap. It also checks that
 * the option list builds one row per item and tells its listener which row was tapped or asked to
 * be deleted.
 */
package db.x1.lefeifan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.unionpay.mobile.android.model.ListItemModel;
import com.unionpay.mobile.android.nocard.views.listview.OptionListView;
import com.unionpay.mobile.android.ui.PopupDialog;
import com.unionpay.mobile.android.ui.TextBubblePopup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class UnionPayWidgetTest extends AppTestBase {

	@Test
	public void bubbleShowsItsTextAndCloses() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View anchor = new View(activity);
		// The anchor is made the activity's content, so it is attached to a window before the
		// bubble is shown under it.
		activity.setContentView(anchor);
		TextBubblePopup bubble = new TextBubblePopup(activity, "卡号格式");
		bubble.show(anchor, "请输入19位卡号");
		assertTrue(bubble.isShowing());
		// The popup field is private, so it is read by reflection, and renaming that field in
		// TextBubblePopup makes this line fail.
		PopupDialog popup = ReflectionHelpers.getField(bubble, "popup");
		ViewGroup content = (ViewGroup) popup.getDialog().getContentView();
		// This depends on the bubble's layout: the content's second child holds the message text
		// as its first child, and the content's first child closes the bubble when clicked.
		TextView text = (TextView) ((ViewGroup) content.getChildAt(1)).getChildAt(0);
		assertEquals("请输入19位卡号", text.getText().toString());
		content.getChildAt(0).performClick();
		assertFalse(bubble.isShowing());
	}

	@Test
	public void optionListListsItemsAndReportsAClickAndADelete() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<Integer> clicked = new ArrayList<>();
		final List<Integer> deleted = new ArrayList<>();
		OptionListView list = new OptionListView(activity,
				Arrays.asList(new ListItemModel("工商银行", 0), new ListItemModel("建设银行", 0), new ListItemModel("农业银行", 1)),
				new OptionListView.OnItemActionListener() {
					public void onItemDelete(int index) {
						deleted.add(index);
					}

					public void onItemClick(int index) {
						clicked.add(index);
					}
				});
		// The test needs reload() to add one child per item, which makes three rows here.
		list.reload();
		assertEquals(3, list.getChildCount());
		// Tapping the second row reports index 1, which is the row's position and not the item's
		// type (its type is 0).
		list.getChildAt(1).performClick();
		assertEquals(Arrays.asList(1), clicked);
		// Each row ends with its select mark; a tap on it asks to delete that row.
		ViewGroup row = (ViewGroup) list.getChildAt(2);
		row.getChildAt(row.getChildCount() - 1).performClick();
		assertEquals(Arrays.asList(2), deleted);
		// The delete tap on the mark must not also count as a row click, so clicked still holds
		// only the earlier 1.
		assertEquals(Arrays.asList(1), clicked);
	}
}
