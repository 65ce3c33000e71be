/*
 * Binds a list of usage mileage logs to rows that show a date, a saving or settlement label, a
 * signed amount and the remaining balance. The list starts as whatever the constructor receives,
 * which may be null, and is replaced through setItems. getItem checks every index, so an
 * out-of-range position or a null list gives null, and getItemId turns that null into NO_ID. Each
 * ViewHolder formats its row with the adapter's context and the shared dateFormats, which are
 * built once in the constructor.
 */
package net.brabevel.oitalk.setting.driver;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.brabevel.common.util.DateUtil;
import net.brabevel.common.util.SysUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.Charge;
import net.brabevel.oitalk.api.model.UsageMileageLog;
import net.brabevel.oitalk.api.model.Use;

public class MileageRecentHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Used for strings, colors and the date patterns; it must be non-null when the constructor
     * calls initDateFormats.
     */
    private Context context;
    private List<UsageMileageLog> items;
    /**
     * Index 0 holds a month/day pattern with localized suffixes and index 1 a plain "M/d" pattern;
     * rows use index 1.
     */
    private SimpleDateFormat dateFormats[] = new SimpleDateFormat[2];

    public MileageRecentHistoryAdapter( Context context, List<UsageMileageLog> items ) {
        this.context = context;
        this.items = items;
        initDateFormats();
    }

    public UsageMileageLog getItem( int position ) {
        // Valid positions run from 0 to getItemCount() - 1. With 3 items, -1 and 3 both give null,
        // and a null list gives null for every position.
        return position < 0 || position > getItemCount() - 1 || items == null ? null : items.get( position );
    }


    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        UsageMileageLog item = getItem( position );
        return item != null ? item.getItemId() : RecyclerView.NO_ID;
    }

    public void setItems( List<UsageMileageLog> items ) {
        setItems( items, true );
    }

    public void setItems( List<UsageMileageLog> items, boolean isBindView ) {
        this.items = items;
        // Passing false only swaps the reference, so the caller must notify the adapter before the
        // list shows the new data.
        if( isBindView )
            notifyDataSetChanged();
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from( viewGroup.getContext() ).inflate(R.layout.layout_mileage_recent_history_item_row, viewGroup, false);
        return new ViewHolder( itemView );
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // onCreateViewHolder only ever creates this adapter's ViewHolder, so the cast always
        // holds.
        ViewHolder holder = (ViewHolder)viewHolder;
        holder.bindView( getItem(i) );
    }

    private void initDateFormats() {
        StringBuilder buffer = new StringBuilder();
        buffer.append( "M" ).append(context.getString( R.string.default_month )).append(" ");
        buffer.append( "d" ).append(context.getString( R.string.default_day ));
        dateFormats[0] = DateUtil.initSimpleDateFormat( buffer.toString() );

        buffer.setLength(0);
        buffer.append("M").append("/").append("d");
        dateFormats[1] = DateUtil.initSimpleDateFormat( buffer.toString() );
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView dateText;
        private TextView typeText;
        private TextView valueText;
        private TextView remainderText;
        /**
         * Reused each time this holder is bound, and cleared with setLength(0) before each amount
         * is built.
         */
        private StringBuilder valueBuilder = new StringBuilder();

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            dateText = itemView.findViewById( R.id.tv_date );
            typeText = itemView.findViewById( R.id.tv_type );
            valueText = itemView.findViewById( R.id.tv_value );
            remainderText = itemView.findViewById( R.id.tv_remainder );
        }

        private String getDateTime( String format ) {
            // A null or empty reg_dt gives empty text; otherwise the UTC time becomes local time
            // and prints as "M/d", so March 5 shows as 3/5.
            if( TextUtils.isEmpty(format) )
                return "";
            Date date = DateUtil.convertUTCToLocalDate( format );
            return dateFormats[1].format(date);
        }

        private int getTemplateIndex( Date date ) {
            Date current = DateUtil.getCurrentTimeToDate();
            Calendar temp = Calendar.getInstance();
            temp.setTime( date );
            Calendar cal = Calendar.getInstance();
            cal.setTime( current );
            // Returns 0 when both dates share a YEAR field in the default time zone, and 1
            // otherwise.
            return temp.get(Calendar.YEAR) == cal.get(Calendar.YEAR) ? 0 : 1;
        }

        public void bindView( UsageMileageLog item ) {
            if( dateText != null )
                dateText.setText( getDateTime( item.reg_dt ) );

            // Only the exact type "charge" counts as saving; any other type, or null, is shown as
            // settlement and takes its amount from use.
            boolean isCharge = "charge".equals(item.type);
            if( typeText != null )
                typeText.setText( context.getString( isCharge ? R.string.label_saving : R.string.label_settlement ) );

            valueBuilder.setLength(0);
            if( valueText != null ) {
                Charge charge = item.charge;
                Use use = item.use;
                int value = isCharge  ?
                        charge == null || charge.value == null ? 0 : charge.value.intValue() :
                        use == null || use.value == null ? 0 : use.value.intValue();

                // Only positive amounts get a sign: a charge of 1500 reads "+ " followed by the
                // formatted 1500, a use of 300 reads "- " followed by 300, and 0 has no sign.
                // Color follows the same split: zero or negative amounts use font_level41,
                // positive charges font_level38 and positive uses font_level40.
                if( value > 0 )
                    valueBuilder.append( isCharge ? "+" : "-" ).append(" ");
                valueBuilder.append( SysUtil.getDecimalFormat( value ) );
                valueText.setText( valueBuilder.toString() );
                valueText.setTextColor(
                        value <= 0 ? ContextCompat.getColor(context, R.color.font_level41 ) :
                                isCharge ?  ContextCompat.getColor(context, R.color.font_level38 ) :
                                        ContextCompat.getColor(context, R.color.font_level40 )
                );
            }

            if( remainderText != null ) {
                // A missing remainder is shown as 0.
                int value = item.remainder == null ? 0 : item.remainder.intValue();
                remainderText.setText( SysUtil.getDecimalFormat( value ) );
            }
        }
    }
}
