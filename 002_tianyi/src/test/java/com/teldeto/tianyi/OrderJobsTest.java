/*
 * Drives the app's ordering and membership screens under Robolectric against the test server. open
 * runs a UIHelper call and launches the activity it started. find, waitFor and tap locate a shown
 * text anywhere in a window, poll the looper until it appears, then click it the way a finger
 * would. The tests use these helpers, plus login, confirm, openCourse and text from
 * CourseJobsTest, to cover a coupon code, paging of a membership's course list, buying from the
 * VIP centre, order list actions, and a successful payment. The payment test checks that screens
 * already open reload themselves, and checks results through the latest toast, result intents and
 * shown views.
 */
package com.teldeto.tianyi;

import static com.teldeto.tianyi.CourseJobsTest.confirm;
import static com.teldeto.tianyi.CourseJobsTest.login;
import static com.teldeto.tianyi.CourseJobsTest.openCourse;
import static com.teldeto.tianyi.CourseJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrotra.platform.standin.TYPayStandIn;
import com.teldeto.tianyi.bean.OrderInfoResult;
import com.teldeto.tianyi.ui.BuildOrderActivity;
import com.teldeto.tianyi.ui.CourseDetailActivity;
import com.teldeto.tianyi.ui.MyOrderActivity;
import com.teldeto.tianyi.ui.UseCouponCodeActivity;
import com.teldeto.tianyi.ui.VipCenterActivity;
import com.teldeto.tianyi.ui.VipCourseListActivity;
import com.teldeto.tianyi.ui.VipOrderActivity;
import com.teldeto.tianyi.util.UIHelper;

import androidx.test.platform.app.InstrumentationRegistry;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OrderJobsTest extends AppTestCase {

    /**
     * Runs a UIHelper call that starts a screen from the application context, then takes the next
     * started intent from the application's shadow and launches it. The call must start an
     * activity, since only that one intent is taken, and the caller receives it typed as it
     * assigns it.
     */
    static <T extends Activity> T open(Runnable uiHelperCall) {
        uiHelperCall.run();
        return launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The shown text view under root with this text, or null. */
    static TextView find(View root, String text) {
        // Searches depth first. A TextView matches only when its whole text equals the argument
        // and it is shown, so hidden copies are passed over. Otherwise each child of a group is
        // searched in order and the first match wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())
                && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View waitFor(Activity a, String text) {
        View root = a.getWindow().getDecorView();
        // Runs the looper for up to 10000 ms until the text is shown, then searches again, so the
        // view returned is the one present once the wait ends.
        idleUntil(() -> find(root, text) != null, 10000);
        return find(root, text);
    }

    /** Taps the row that shows the text, as a finger on it would. */
    static void tap(Activity a, String text) {
        View v = waitFor(a, text);
        // Text in a row usually has no listener of its own, so this walks up until a view has one
        // or its parent is an AdapterView. A list row is that parent's child, so stopping there
        // lets the tap go through the list's item listener.
        while (!v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            // getPositionForView gives the row's adapter position, so the item listener sees the
            // position a real tap would. The id passed is 0.
            list.performItemClick(v, list.getPositionForView(v), 0);
        } else {
            v.performClick();
        }
        // Lets work posted by the click run for 50 ms before the caller checks the outcome.
        idleFor(50);
    }

    @Test
    public void couponRowHiddenButCodeScreenWorks() {
        login();
        // a course of the user's membership costs the member nothing, as the order made for it
        BuildOrderActivity order = open(() -> UIHelper.showPayment(RuntimeEnvironment.getApplication(), 21, 2));
        waitFor(order, "¥0.00");
        // At a total of zero the coupon row is hidden. The code screen is then opened directly to
        // show it still works on its own.
        assertEquals(View.GONE, order.findViewById(R.id.rl_coupon).getVisibility());
        UseCouponCodeActivity coupon = launch(new Intent(order, UseCouponCodeActivity.class).putExtra("key_course_id", 5));
        EditText code = (EditText) coupon.findViewById(R.id.et_coupon_code);
        code.setText("");
        // An empty code keeps the confirm button disabled.
        assertTrue(!coupon.findViewById(R.id.btn_ok).isEnabled());
        code.setText("ENG50");
        click(coupon, R.id.btn_ok);
        // A code the server rejects only shows a toast, and the screen must stay open for another
        // try.
        idleUntil(() -> "优惠码无效".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertTrue(!coupon.isFinishing());
        code.setText("TY2024");
        click(coupon, R.id.btn_ok);
        // An accepted code finishes the screen with RESULT_OK and hands back the server's order
        // info under result_data_key.
        idleUntil(coupon::isFinishing, 10000);
        OrderInfoResult.ResultBean result = (OrderInfoResult.ResultBean)
                shadowOf(coupon).getResultIntent().getSerializableExtra("result_data_key");
        assertEquals(Activity.RESULT_OK, shadowOf(coupon).getResultCode());
        assertEquals("20.00", result.disPirce);
        assertEquals("TY2024", result.code);
    }

    @Test
    public void membershipCourseListEndsAtItsLastPageAndPagesAgainAfterARefresh() {
        VipCourseListActivity list = open(() -> UIHelper.showMemberList(RuntimeEnvironment.getApplication(), 1, "高中VIP会员"));
        waitFor(list, "高一英语阅读提升");
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.rv);
        // Scrolling to the last adapter position makes the list load pages until the server has
        // none left, when the end row appears.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        waitFor(list, "没有更多数据");
        server.copyCourse(2, 19);
        // A refresh must reset paging after the end was reached. Otherwise the list would keep its
        // end row and load nothing new.
        list.onRefresh();
        // header, 21 courses in two pages, the load-more row
        idleUntil(() -> rows.getAdapter().getItemCount() == 23, 10000);
        // Position 22 is the last of the 23 rows counted above, so reaching it must end the list
        // again.
        rows.scrollToPosition(22);
        waitFor(list, "没有更多数据");
        // another membership's list, opened over this one, starts at its first page
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(list, new Intent(list,
                VipCourseListActivity.class).putExtra("memberId", 2).putExtra("memberName", "小学VIP会员"));
        // The new intent's memberId and memberName must replace the old ones and restart paging,
        // so a course of the other membership shows.
        waitFor(list, "五年级数学思维");
    }

    @Test
    public void vipCenterPlansCoursesAndPurchase() {
        login();
        VipCenterActivity vip = open(() -> UIHelper.showVip(RuntimeEnvironment.getApplication()));
        waitFor(vip, "高中VIP会员");
        vip.onRefresh();
        // Choosing the 30-day plan shows its price, and tapping that price starts the membership
        // order screen.
        tap(vip, "30天");
        waitFor(vip, "￥25.00");
        tap(vip, "￥25.00");
        VipOrderActivity order = launch(nextStarted(vip, 5000));
        waitFor(order, "有效期30天");
        click(order, R.id.tv_to_order);
        // The payment comes back unpaid, so ordering ends with this toast.
        idleUntil(() -> "支付未完成，订单未支付".equals(ShadowToast.getTextOfLatestToast()), 10000);
        tap(vip, "高中VIP会员");
        VipCourseListActivity courses = launch(nextStarted(vip, 5000));
        waitFor(courses, "高一英语阅读提升");
        waitFor(courses, "高一物理力学专题");
        // tv_dec is looked up from the window root holding the ¥199.00 text, and must be visible.
        assertEquals(View.VISIBLE, find(courses.getWindow().getDecorView(), "¥199.00")
                .getRootView().findViewById(R.id.tv_dec).getVisibility());
        courses.onRefresh();
        waitFor(courses, "高一英语阅读提升");
    }

    @Test
    public void myOrdersPayCancelDeleteOpen() {
        login();
        MyOrderActivity orders = open(() -> UIHelper.showOrder(RuntimeEnvironment.getApplication()));
        waitFor(orders, "订单号：TY20240308190000004");
        View row4 = (View) waitFor(orders, "订单号：TY20240308190000004").getParent();
        // Climbs from the order number until a parent holds tv_cancel. That parent is the row with
        // this order's buttons, and the clicks below use its views.
        while (row4.findViewById(R.id.tv_cancel) == null) {
            row4 = (View) row4.getParent();
        }
        // While the order is pending this button pays. The payment comes back unfinished, so the
        // status stays 待付款.
        row4.findViewById(R.id.tv_pay_or_delete).performClick();
        idleUntil(() -> "支付未完成，订单未支付".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("待付款", ((TextView) row4.findViewById(R.id.tv_order_type)).getText().toString());
        // Cancelling needs the dialog confirmed, after which the status reads 已取消.
        row4.findViewById(R.id.tv_cancel).performClick();
        confirm();
        idleUntil(() -> "已取消".equals(text(orders, R.id.tv_order_type)), 10000);
        // Once the order is cancelled, the same button deletes it. After confirming, its number
        // must vanish from the shown views.
        row4.findViewById(R.id.tv_pay_or_delete).performClick();
        confirm();
        idleUntil(() -> find(orders.getWindow().getDecorView(), "订单号：TY20240308190000004") == null, 10000);
        tap(orders, "高一物理力学专题 录播班");
        // Tapping a course title opens that course, with its id as a string extra.
        assertEquals("3", nextStarted(orders, 5000).getStringExtra("EXTRA_KEY_COURSE_ID"));
    }

    @Test
    public void paidOnceReloadsCourseMembershipAndOrders() {
        login();
        MyOrderActivity orders = open(() -> UIHelper.showOrder(RuntimeEnvironment.getApplication()));
        // The order list and VIP centre are opened first and left running, so the last assertions
        // check that they reload on their own after the payments.
        waitFor(orders, "订单号：TY20240308190000004");
        VipCenterActivity vip = open(() -> UIHelper.showVip(RuntimeEnvironment.getApplication()));
        waitFor(vip, "高中VIP会员");
        // answerPaidForTest(true) is set before ordering, so the payment reports success, as the
        // 支付成功 toast below shows.
        TYPayStandIn.answerPaidForTest(true);
        CourseDetailActivity course = openCourse("7");
        click(course, R.id.btn_course_detail);
        BuildOrderActivity order = launch(nextStarted(course, 5000));
        waitFor(order, "¥150.00");
        click(order, R.id.tv_to_order);
        // After the paid order, the course screen must mark itself signed and show the class
        // address.
        idleUntil(() -> course.isSigned, 10000);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals("北京市海淀区中关村大街1号", text(course, R.id.tv_address));
        waitFor(orders, "初二物理实验课 海淀校区班");
        VipCourseListActivity member = open(() -> UIHelper.showMemberList(RuntimeEnvironment.getApplication(), 2, "小学VIP会员"));
        waitFor(member, "开通会员");
        // The banner opens a plan dialog, and its first plan starts the membership order screen.
        click(member, R.id.vip_bg);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_vip_1).performClick();
        VipOrderActivity buy = launch(nextStarted(member, 5000));
        waitFor(buy, "有效期30天");
        click(buy, R.id.tv_to_order);
        idleUntil(() -> member.findViewById(R.id.date).getVisibility() == View.VISIBLE, 10000);
        // The VIP centre opened earlier must list the new membership with 30 days left.
        waitFor(vip, "小学VIP会员");
        assertNotNull(find(vip.getWindow().getDecorView(), "剩余天数：30天"));
    }
}
