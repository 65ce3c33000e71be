/*
 * Shows a driver's mileage screen: the current mileage, the latest exchange request (date, bank
 * account, amount, state and an optional reason), and a list of recent mileage logs. onCreate
 * creates MileagePresenter, attaches this activity as its MileageContract.View and starts it with
 * the launching Intent. The presenter later pushes data through updateUi, which binds everything
 * on the UI thread and then stops the swipe-refresh spinner. Pulling to refresh asks the presenter
 * to refresh. The request button opens RequestMileageActivity for a result, and when it returns
 * the presenter is initialised again so the data reloads.
 */
package net.brabevel.oitalk.setting.driver;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.SysUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivity;
import net.brabevel.oitalk.activity.base.adapter.decorator.DrawableDividerItemDecorator;
import net.brabevel.oitalk.api.model.Exchange;
import net.brabevel.oitalk.api.model.UsageMileageLog;
import net.brabevel.oitalk.customview.CustomSwipeRefreshLayout;
import net.brabevel.oitalk.setting.driver.presenter.MileageContract;
import net.brabevel.oitalk.setting.driver.presenter.MileagePresenter;

public class MileageActivity extends BasePermissionActivity implements MileageContract.View {

    private CustomSwipeRefreshLayout swipeRefreshLayout;
    /**
     * Two date patterns built in initDateFormats from string resources: index 0 holds month and
     * day, and index 1 adds the year; formatRegDate uses index 1.
     */
    private SimpleDateFormat dateFormats[] = new SimpleDateFormat[2];
    private TextView mileageText;
    private TextView requestDateText;
    private TextView bankAccountText;
    private TextView calculateMileageText;
    private TextView stateText;
    private TextView reasonText;
    private LinearLayout reasonContainer;
    private TextView recentHistoryLabel;
    private RecyclerView historyList;

    private MileagePresenter presenter;
    private MileageRecentHistoryAdapter historyAdapter;

    /**
     * Activity life cycle ----------------------------------------------------------------------------
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the inflated layout picks
        // it up.
        setTheme(R.style.DefaultTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mileage);
        // Views and date formats are prepared before the presenter starts, because its init may
        // call updateUi, which writes into these views and formats dates with dateFormats.
        initView();
        initDateFormats();
        presenter = new MileagePresenter(this);
        presenter.attachView(this);
        presenter.init( getIntent() );
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTitle( getString( R.string.label_my_mileage ),"" );
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActionBarHomeButtonClicked() {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     *  View user Interface Action --------------------------------------------------------------------
     */
    private void initView() {
        initAppBar(findViewById(R.id.v_app_bar));
        swipeRefreshLayout = findViewById(R.id.v_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The listener is registered in initView, which runs before presenter is assigned,
                // so a refresh could arrive while presenter is still null.
                if( presenter != null )
                    presenter.refresh();
            }
        });
        swipeRefreshLayout.setSwipeableChildren(R.id.v_scroll);

        View mileageHolder = findViewById( R.id.v_mileage_container );
        mileageText = mileageHolder.findViewById( R.id.tv_mileage );
        TextView mileageDescText = mileageHolder.findViewById( R.id.tv_desc );
        mileageDescText.setText( "＊ " + getString( R.string.msg_request_calculate_desc ) );
        FrameLayout mileageRequestBtn = mileageHolder.findViewById( R.id.btn_request );
        mileageRequestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRequestMileageActivity();
            }
        });

        requestDateText = findViewById( R.id.tv_request_date );
        bankAccountText = findViewById( R.id.tv_bank_account_number );
        calculateMileageText = findViewById( R.id.tv_calculate_mileage );
        stateText = findViewById( R.id.tv_state );
        reasonContainer = findViewById( R.id.v_reason );
        reasonText = findViewById( R.id.tv_reason );

        recentHistoryLabel = findViewById( R.id.tv_section1 );
        historyList = findViewById( R.id.rv_list );
        // The adapter starts with a null list, so it shows no rows until updateUi passes logs to
        // setItems.
        historyAdapter = new MileageRecentHistoryAdapter(this, null);
        // Stable ids come from each log's own getItemId, through the adapter's getItemId.
        historyAdapter.setHasStableIds(true);
        setupRecyclerView(historyList, historyAdapter);
    }

    private void onRefreshDone() {
        if( swipeRefreshLayout != null )
            swipeRefreshLayout.onRefreshDone();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch( requestCode ) {
            // Any return from RequestMileageActivity reloads the data, whatever its resultCode;
            // init is called with null here in place of an Intent.
            case RequestMileageActivity.REQ_CODE_REQUEST_MILEAGE :
                if( presenter != null ) {
                    presenter.init(null);
                }
                break;
            default :
                // Results for other request codes go to the base class unchanged.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Mileage Contract View  --------------------------------------------------------------------------------
     */
    private String formatRegDate( String format ) {
        // A null or empty timestamp gives an empty string; otherwise the UTC string becomes a
        // local Date and is printed with the year-month-day pattern at index 1.
        if( TextUtils.isEmpty(format) )
            return "";
        Date date = DateUtil.convertUTCToLocalDate(format);
        return dateFormats[1].format(date);
    }

    // 0 when the date falls in the current year, otherwise 1
    private int getTemplateIndex( Date date ) {
        Date current = DateUtil.getCurrentTimeToDate();
        Calendar temp = Calendar.getInstance();
        temp.setTime( date );
        Calendar cal = Calendar.getInstance();
        cal.setTime( current );
        // Both dates are read through Calendar in the device's default time zone, and only their
        // YEAR fields are compared.
        return temp.get(Calendar.YEAR) == cal.get(Calendar.YEAR) ? 0 : 1;
    }

    private void bindExchange(Exchange exchange) {
        // One builder is reused for the account text and the reason text; setLength(0) clears it
        // before each use.
        StringBuilder holder = new StringBuilder();
        if( requestDateText != null )
            requestDateText.setText( exchange != null ? formatRegDate(exchange.reg_dt) : getString( R.string.label_none ) );

        if( bankAccountText != null ) {
            holder.setLength(0);
            String text = "";
            if( exchange != null && exchange.bank != null ) {
                // With a bank the text reads "(name)num", so a name of A and a num of 123 give
                // "(A)123"; without a bank only the none label is shown, with no parentheses.
                holder.append("(").append(exchange.bank.name).append(")");
                text = exchange.bank.num;
            } else {
                text = getString( R.string.label_none );
            }
            holder.append(text);
            bankAccountText.setText( holder.toString() );
        }

        if( calculateMileageText != null ) {
            // Shows "0" when there is no exchange or no value; otherwise the value goes through
            // intValue before SysUtil formats it.
            String text = "0";
            if( exchange != null && exchange.value != null )
                text = SysUtil.getDecimalFormat(exchange.value.intValue() );
            calculateMileageText.setText( text );
        }

        if( stateText != null )
            stateText.setText( exchange != null ? getStateLabel( exchange.state ) : getString( R.string.label_none ) );

        // The reason row is hidden when there is no exchange or isEmptyText reports the reason
        // empty; otherwise it shows "※ " followed by the reason.
        if( exchange == null || isEmptyText(exchange.reason) ) {
            reasonContainer.setVisibility( View.GONE );
        } else {
            reasonContainer.setVisibility( View.VISIBLE );
            holder.setLength(0);
            holder.append("※").append(" ").append( exchange.reason );
            reasonText.setText( holder.toString() );
        }
    }

    private String getStateLabel( String state ) {
        // Maps the server state string to a label: progress, reject, confirm and complete each get
        // their own string, and null or any other value falls through to the cancel label. For
        // example, "reject" shows label_refusal.
        return getString(
                "progress".equals(state) ? R.string.label_proceeding :
                        "reject".equals(state) ? R.string.label_refusal :
                                "confirm".equals(state) ?R.string.label_confirm :
                                        "complete".equals(state) ? R.string.action_complete : R.string.cancel
        );
    }

    @Override
    public void startProgress() { }

    @Override
    public void updateUi( final String mileage, final String period, final Exchange exchange, final List<UsageMileageLog> logs) {
        // The work is posted with runOnUiThread, so the presenter may call updateUi from a
        // background thread while views are touched only on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if( mileageText != null )
                    mileageText.setText( mileage );

                bindExchange( exchange );

                // A null or empty log list hides both the section label and the list; in that case
                // the adapter keeps the items it already has.
                if( logs == null || logs.isEmpty() ) {
                    if( recentHistoryLabel != null )
                        recentHistoryLabel.setVisibility(View.GONE);
                    if( historyList != null )
                        historyList.setVisibility(View.GONE);
                } else {
                    if( recentHistoryLabel != null )
                        recentHistoryLabel.setVisibility(View.VISIBLE);
                    if( recentHistoryLabel != null )
                        recentHistoryLabel.setText( String.format( getString( R.string.label_recent_history ), period ) );

                    if( historyAdapter != null )
                        historyAdapter.setItems( logs );

                    if( historyList != null )
                        historyList.setVisibility(View.VISIBLE);
                }
                // This runs on both branches, so the refresh spinner stops after every update.
                onRefreshDone();
            }
        });
    }

    @Override
    public void stopProgress( int errorCode ) { }

    /**
     *  recycler view setup --------------------------------------------------------------------------
     */
    private void setupRecyclerView(@NonNull RecyclerView recyclerView, @NonNull MileageRecentHistoryAdapter adapter ) {
        // Builds a vertical list with a divider drawn from list_item_divider at the
        // common_list_divier pixel thickness; setHasFixedSize tells RecyclerView that changes in
        // its content won't change its own size.
        Drawable drawable = ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.list_item_divider);
        RecyclerView.LayoutManager manager = new LinearLayoutManager( recyclerView.getContext(), LinearLayoutManager.VERTICAL,false );
        manager.setItemPrefetchEnabled(true);

        recyclerView.setLayoutManager( manager );
        recyclerView.addItemDecoration(new DrawableDividerItemDecorator(
                drawable,
                getResources().getDimensionPixelSize(R.dimen.common_list_divier)
        ));
        recyclerView.setHasFixedSize( true );
        recyclerView.setAdapter(adapter);
    }

    private void initDateFormats() {
        StringBuilder buffer = new StringBuilder();
        // Each pattern joins pattern letters with localized unit suffixes: "M", the month suffix,
        // a space, "d" and the day suffix. Index 1 puts "yyyy", the year suffix and a space in
        // front of that.
        buffer.append( "M" ).append(getString( R.string.default_month )).append(" ");
        buffer.append( "d" ).append(getString( R.string.default_day ));
        dateFormats[0] = DateUtil.initSimpleDateFormat( buffer.toString() );

        buffer.setLength(0);
        buffer.append( "yyyy" ).append(getString( R.string.default_year ))
                .append(" ").append( "M" ).append(getString( R.string.default_month ))
                .append(" ").append( "d" ).append(getString( R.string.default_day ));
        dateFormats[1] = DateUtil.initSimpleDateFormat( buffer.toString() );
    }

    private void startRequestMileageActivity() {
        Intent intent = new Intent( this, RequestMileageActivity.class );
        // With CLEAR_TOP and SINGLE_TOP, an existing RequestMileageActivity instance on the stack
        // is reused rather than a second one being stacked. The request code routes its return
        // into onActivityResult, which reloads the data.
        intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
        startActivityForResult( intent, RequestMileageActivity.REQ_CODE_REQUEST_MILEAGE );
    }
}
