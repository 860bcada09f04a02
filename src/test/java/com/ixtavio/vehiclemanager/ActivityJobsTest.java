/*
 * Robolectric tests drive the campus-activity screens against the local backend server: from the
 * account hub to the extension screen listing activity types, into one type's paged list, then a
 * detail screen and its web page, and also the query screen. Each test builds the next activity by
 * hand from the intent the previous screen started. Server answers arrive asynchronously, so
 * checks on loaded data wait through Backend.await, which runs the main looper until the condition
 * holds or ten seconds pass. Each test starts the server and logs out first.
 */
package com.ixtavio.vehiclemanager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtavio.vehiclemanager.engine.account.AccountManager;
import com.ixtavio.vehiclemanager.view.activity.AccountActivity;
import com.ixtavio.vehiclemanager.view.activity.ActivitiesActivity;
import com.ixtavio.vehiclemanager.view.activity.ActivityDetailActivity;
import com.ixtavio.vehiclemanager.view.activity.ActivityQueryActivity;
import com.ixtavio.vehiclemanager.view.activity.ExtensionActivity;
import com.ixtavio.vehiclemanager.view.activity.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.ixtavio.vehiclemanager.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Campus activities: types, paged list, detail with photos, HTML and link, search. */
@RunWith(RobolectricTestRunner.class)
public class ActivityJobsTest {

    @Before
    public void setUp() {
        Backend.server();
        // Logging out gives each test the same account state, whatever an earlier test left
        // behind.
        AccountManager.instance().logout();
    }

    @Test
    public void typesWithImagesThenTenActivitiesAPageAndNextPageOnScroll() {
        ExtensionActivity extension = openExtension();
        ListView types = extension.findViewById(R.id.activity_list);
        assertEquals(Arrays.asList("校园活动", "社团招新", "讲座报告"), titles(types));
        // Expected ARGB value of the pixel sampled from each type's image, in list order.
        int[] colours = {0xFF3F8FD8, 0xFFE8884A, 0xFF5CAF6A};
        for (int i = 0; i < colours.length; i++) {
            // Samples pixel (48, 48); getChildAt is usable here because openExtension waited until
            // each adapter row had a child view.
            awaitServerImage((ImageView) types.getChildAt(i).findViewById(R.id.activity_image), 48, colours[i]);
        }

        ActivitiesActivity list = openType(extension, "校园活动");
        ListView rows = list.findViewById(R.id.activity_list);
        // The first page holds ten rows. Selecting the last one, position 9, loads the next page,
        // and the count becomes twelve.
        assertEquals(10, rows.getAdapter().getCount());
        assertEquals("夜骑安全讲堂", title(rows, 0));
        rows.setSelection(9);
        Backend.await(() -> rows.getAdapter().getCount() == 12);
        assertEquals("春季环校骑行", title(rows, 11));
    }

    @Test
    public void activityDetailShowsPhotosTextHtmlAndOpensLink() {
        ActivitiesActivity list = openType(openExtension(), "讲座报告");
        ListView rows = list.findViewById(R.id.activity_list);
        shadowOf(rows).clickFirstItemContainingText("智慧出行讲座");
        // The detail intent is awaited rather than read at once, so the test holds whether the row
        // click starts it at once or later.
        ActivityDetailActivity detail = Robolectric.buildActivity(ActivityDetailActivity.class, awaitStarted(list)).setup().get();

        ViewPager pager = detail.findViewById(R.id.image_pager);
        // The pager has two photos. Its page views exist only after layout, so the test waits for
        // a child before sampling pixel (1, 1).
        assertEquals(2, pager.getAdapter().getCount());
        Backend.await(() -> pager.getChildCount() > 0);
        awaitServerImage((ImageView) pager.getChildAt(0).findViewById(R.id.activity_image), 1, 0xFF5CAF6A);
        assertEquals("智慧出行讲座", text(detail, R.id.activity_title_text));
        assertEquals("共享交通的发展", text(detail, R.id.activity_introduction_text));
        WebView description = detail.findViewById(R.id.activity_describe_text);
        // The description goes into the WebView as HTML data with a base URL, so the shadow's last
        // loadDataWithBaseURL call holds the raw markup.
        assertEquals("<p>主讲人：交通学院教授。</p>", shadowOf(description).getLastLoadDataWithBaseURL().data);

        View link = detail.findViewById(R.id.detail_btn);
        assertEquals(View.VISIBLE, link.getVisibility());
        link.performClick();
        // The link button starts a WebActivity. The test checks that screen's title and the URL it
        // loaded.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals("活动详情", text(web, R.id.common_title_text));
        assertEquals("http://m.activity-server.example/activity/16.html",
                shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void searchInOneTypeOpensMatchesInList() {
        ActivityQueryActivity query = openQuery();
        // Tapping the category text shows the category chooser. Choosing a type hides the chooser
        // and shows the chosen name.
        query.findViewById(R.id.category_text).performClick();
        View categories = query.findViewById(R.id.query_category_layout);
        assertEquals(View.VISIBLE, categories.getVisibility());
        shadowOf((ListView) query.findViewById(R.id.query_list)).clickFirstItemContainingText("社团招新");
        assertEquals(View.GONE, categories.getVisibility());
        assertEquals("社团招新", text(query, R.id.category_text));

        // With the search limited to the chosen type, one match comes back.
        assertEquals(Arrays.asList("摄影协会招新"), search(query, "摄影"));
    }

    @Test
    public void searchAllTypesFindsAcrossTypesAndNoMatchSaysSo() {
        ActivityQueryActivity query = openQuery();
        // With no category chosen, the search spans all types and returns matches from two of
        // them, in this order.
        assertEquals(Arrays.asList("摄影协会招新", "摄影作品展"), search(query, "摄影"));

        ((EditText) query.findViewById(R.id.keyword_edit)).setText("不存在的活动");
        query.findViewById(R.id.commit_button).performClick();
        // A search with no results shows a toast. The assertNull then checks that no activity was
        // started.
        Backend.await(() -> "未检索到结果".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(query).getNextStartedActivity());
    }

    /**
     * Reaches the extension screen through its entry on the account hub. It then waits until the
     * adapter exists and each of its rows has a child view, which later getChildAt calls rely on.
     */
    private ExtensionActivity openExtension() {
        AccountActivity hub = Robolectric.buildActivity(AccountActivity.class).setup().get();
        hub.findViewById(R.id.vehicle_extension_layout).performClick();
        ExtensionActivity extension = Robolectric.buildActivity(ExtensionActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        ListView types = extension.findViewById(R.id.activity_list);
        Backend.await(() -> types.getAdapter() != null && types.getChildCount() == types.getAdapter().getCount());
        return extension;
    }

    /**
     * Opens the list for the type whose row contains the given text. It waits only until one row
     * is laid out, not for the whole page.
     */
    private ActivitiesActivity openType(ExtensionActivity extension, String type) {
        shadowOf((ListView) extension.findViewById(R.id.activity_list)).clickFirstItemContainingText(type);
        ActivitiesActivity list = Robolectric.buildActivity(ActivitiesActivity.class,
                shadowOf(extension).getNextStartedActivity()).setup().get();
        ListView rows = list.findViewById(R.id.activity_list);
        Backend.await(() -> rows.getAdapter() != null && rows.getChildCount() > 0);
        return list;
    }

    private ActivityQueryActivity openQuery() {
        ExtensionActivity extension = openExtension();
        // The title bar's right-hand button on the extension screen starts the query screen.
        extension.findViewById(R.id.common_title_right_btn).performClick();
        return Robolectric.buildActivity(ActivityQueryActivity.class, shadowOf(extension).getNextStartedActivity()).setup().get();
    }

    /**
     * Runs a search and returns the titles in the resulting list. The started intent must carry
     * is_query set to true, and the list is read right after setup.
     */
    private List<String> search(ActivityQueryActivity query, String keyword) {
        ((EditText) query.findViewById(R.id.keyword_edit)).setText(keyword);
        query.findViewById(R.id.commit_button).performClick();
        Intent started = awaitStarted(query);
        assertTrue(started.getBooleanExtra("is_query", false));
        ActivitiesActivity list = Robolectric.buildActivity(ActivitiesActivity.class, started).setup().get();
        return titles((ListView) list.findViewById(R.id.activity_list));
    }

    /**
     * Polls with peek so the intent stays queued until it exists, then takes it with get, which
     * removes it from the shadow's queue.
     */
    private static Intent awaitStarted(Activity activity) {
        Backend.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits for the image the server drew: its pixel at (xy, xy) has the seed's colour. */
    private static void awaitServerImage(ImageView image, int xy, int colour) {
        Backend.await(() -> {
            Drawable d = image.getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getPixel(xy, xy) == colour;
        });
    }

    /**
     * Titles come from the adapter's rows, not from the visible children, so rows off screen are
     * included too.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(title(list, i));
        }
        return titles;
    }

    private static String title(ListView list, int position) {
        // Asks the adapter for the row with no view to reuse, so the row is read without relying
        // on what is currently on screen.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.activity_title_text)).getText().toString();
    }
}
