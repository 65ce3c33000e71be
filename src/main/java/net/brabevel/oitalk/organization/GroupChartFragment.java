/*
 * Shows a group's department tree as nested checkbox rows and keeps a map of checked department
 * IDs in step with those rows. Department records are read from the database on a background
 * thread. On the UI thread they are split into a sorted list of top-level departments and a map
 * from parent ID to sorted child lists. These are then drawn under a synthetic top row that stands
 * for the whole group. Ticking a row writes that department and its whole subtree into the checked
 * map, ticks the drawn nested rows, tells the listener, and sets the top row's checkbox by whether
 * every non-deleted department is checked. Broadcasts either refresh the group's user total in the
 * top row or reload and redraw the whole tree.
 */
package net.brabevel.oitalk.organization;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.Consts;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.Children;
import net.brabevel.oitalk.api.model.Department;
import net.brabevel.oitalk.api.model.Group;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.database.GroupDB;
import net.brabevel.oitalk.fragment.BaseFragment;

/**
 * Lifecycle order matters: onCreate reads the group_id and group_name arguments and the hide flag,
 * loadView sets the inflater and starts the load, and onActivityCreated sets glideManager, which
 * the department icon loading needs.
 */
public class GroupChartFragment extends BaseFragment
{
    /**
     * Order Compare
     */
    private static final Comparator<Department> orderComparator = new Comparator<Department>() {
        // Sorts ascending by order, so orders 3, null and 1 come out as null, 1, 3.
        // Collections.sort is stable, so departments with equal order keep the order in which they
        // were added.
        public int compare(Department dept1, Department dept2){

            // A null order is read as 0, so such departments sort together with those whose order
            // is 0.
            int order1 = dept1.order != null ? dept1.order : 0;
            int order2 = dept2.order != null ? dept2.order : 0;

            // Compares with relational operators instead of subtracting, so extreme values such as
            // Integer.MIN_VALUE cannot overflow into the wrong sign.
            return order1 != order2 ? (order1 > order2 ? 1 : -1) : 0;
        }
    };
    /**
     * 最上層のdepartment
     */
    private Department rootDepartment;
    /**
     * 部署リスト
     */
    private List<Department> rootDepartments = new ArrayList<>();
    /**
     * 下位部署マップ
     */
    private Map<String, List<Department>> childDepartmentsMap = new HashMap<>();
    /**
     * 選択された部署
     */
    private Hashtable<String, String>  checkedDepartments = new Hashtable<>();
    /**
     * 選択したグループのID
     */
    private String groupId   = "";
    /**
     * 選択したグループの名前
     */
    private String groupName = "";
    /**
     * Mainビュー
     */
    private View rootView = null;
    /**
     * LayoutInflater
     */
    private LayoutInflater inflater;
    /**
     * ビュー : 部署リスト
     */
    private LinearLayout departmentListLayout;
    /**
     * クリックリスナ
     */
    private OrgChatInvitationActivity.OnItemClickListener onItemClickListener = null;
    /**
     * グライデマネージャ
     */
    private RequestManager glideManager = null;
    /**
     * 未導入ユーザーを表示しない
     */
    private boolean hideNotInstalledUsers = false;

    /**
     * 部署リスト更新
     */
    final void reloadDepartmentList() {
        // Clears every row, including the previous top row, before anything is rebuilt.
        departmentListLayout.removeAllViews();
        // 最上位部署の追加
        addRootDepartment();
        // The top row is built at depth 0 from the synthetic group department and kept in
        // rootView, so later checkbox and count updates can reach it.
        rootView = createRowView(rootDepartment, 0, true, false);

        // With isRoot true the top-level departments are drawn collapsed, because
        // renderDepartmentRows does not descend into children in this mode. Children appear only
        // when a row is tapped.
        renderDepartmentRows(departmentListLayout, getRootDepartments(), 1, true);
        // 最上位部署の設定
        departmentListLayout.addView(rootView, 0);
    }

    /**
     * インデントビューの作成
     *
     * @param linearLayout
     * @param depth
     */
    private void addIndentViews(ViewGroup linearLayout, int depth)
    {
        // A null container is ignored. Depth 0 and 1 rows get no spacers, and depth n gets n-1
        // square spacers.
        if (linearLayout == null) return;

        // ビューを全削除
        linearLayout.removeAllViews();
        // 深さ２未満で何もしない
        if(depth < 2) return;

        // インデントサイズを設定
        int iconSize = getResources().getDimensionPixelSize(R.dimen.dimen_15dp);
        // インデントサイズ
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconSize, iconSize);
        // 深さまでビューを追加
        for (int i = 0; i < (depth - 1); i++) {
            // Depth 3 gives two spacers. Every spacer shares one params object, and since i stays
            // below depth-1 the right margin is set on every pass, so each spacer takes its own
            // width plus an equal margin.
            ImageView indent = new ImageView(getContext());
            // ビューに幅を与える
            if(i != (depth - 1)) params.setMargins(0,0, iconSize, 0);
            // 設定
            indent.setLayoutParams(params);
            linearLayout.addView(indent);
        }
    }

    /**
     * Returns the row's checkbox by ID. For a null view, or a view without one, it returns null,
     * and callers skip that row.
     */
    private CheckBox findDepartmentCheckBox(View view) {
        if (view == null)
            return null;

        return (CheckBox)view.findViewById(R.id.department_check_sub);
    }

    /**
     * 部署のチェック状態設定
     *
     * @param childLayout
     * @param checked
     */
    private void setChildrenChecked(LinearLayout childLayout, boolean checked) {
        // Only checkboxes change here and checkedDepartments is untouched, so callers update the
        // map themselves. The recursion through each row's nested child container reaches every
        // drawn descendant row at any depth.
        int count = childLayout.getChildCount();
        // 部署の子供のチェック状態設定
        for(int i = 0; i < count; i++) {
            View view = childLayout.getChildAt(i);
            CheckBox checkBox = findDepartmentCheckBox(view);
            if (checkBox == null) continue;
            // チェック状態設定
            checkBox.setChecked(checked);
            LinearLayout ll_row = view.findViewById(R.id.ll_row_Child);
            // 下位部署ビューの確認
            if(ll_row != null && ll_row.getChildCount() > 0) {
               setChildrenChecked(ll_row, checked);
            }
        }
    }

    /**
     * 全部署収集（選択処理用）
     *
     * @param result
     * @param dept
     */
    private void collectChildDepartments(List<Department> result, Department dept) {
        // マップに無ければ終了
        if (!childDepartmentsMap.containsKey(dept._id)) return;

        // Appends descendants depth-first in pre-order, where each child is followed by its own
        // subtree before the next sibling. If A has children B (with child D) and C, the list gets
        // B, D, C. Deleted departments are not filtered here.
        List<Department> departments = childDepartmentsMap.get(dept._id);
        if (departments == null || departments.isEmpty()) return;

        int size = departments.size();
        for (int i = 0; i < size; i++) {

            Department child = departments.get(i);
            // 部署のIDと親部署のIDが一致しない
            if (!dept._id.equals(child.parent_id)) continue;

            result.add(child);
            // 部署の取得
            collectChildDepartments(result, child);
        }
    }

    /**
     * 部署のID確認
     *
     * @return true:IDあり, false:無し
     */
    private boolean isDepartmentChecked(String id){

        try {
            // Hashtable.containsKey throws NullPointerException on a null ID, and that case is
            // caught and reported as unchecked.
            return checkedDepartments.containsKey(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 選択した部署数
     *
     * @return count : 選択されている部署数
     */
    private int getCheckedCount(){

        int count = 0;
        try {
            // The synthetic top row (ID "-1") is never put into the map, so this counts real
            // departments only.
            count = checkedDepartments.size();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }


    /**
     * 下位部署リストの取得
     *
     * @param deptId 部署ID
     * @return department リスト
     */
    private List<Department> getChildDepartments(String deptId) {
        // Returns null rather than an empty list when no child was filed under the ID, so callers
        // must null-check.
        return childDepartmentsMap.containsKey(deptId) ? childDepartmentsMap.get(deptId) : null;
    }


    /**
     * 全部署数の取得
     *
     * @return count : 全部署数
     */
    private int getTotalDepartmentCount() {
        // Counts non-deleted roots plus non-deleted entries of every list in the map. isCheckedAll
        // compares the checked count against this.
        int total = countNotDeleted(rootDepartments);

        // Suppose there are two non-deleted top-level departments and one child list of three
        // entries, one of them deleted. The total is then 2 + 2 = 4.
        if (childDepartmentsMap == null || childDepartmentsMap.isEmpty())
            return total;

        Set<String> keys = childDepartmentsMap.keySet();
        for( String key : keys ) {
            List<Department> departments = childDepartmentsMap.get(key);
            if (departments != null) {
                total += countNotDeleted(departments);
            }
        }
        return total;
    }

    private int countNotDeleted(List<Department> departments) {
        int count = 0;
        // A null list counts as zero.
        if (departments == null) return count;
        for (Department department : departments) {
            if (!department.deleted) count++;
        }
        return count;
    }



    /**
    * 部署と下位部署のユーザー総数
    *
    * @param department  親部署 department
    * @param depth 深さ
    * @return ユーザー総数
    */
    private int countUsers(Department department, int depth) {
        int infoCount = 0;
        // An empty group_user_count counts as 0. Any other value must parse as an int, or
        // Integer.parseInt throws NumberFormatException.
        int count = TextUtils.isEmpty(department.group_user_count) ? infoCount : Integer.parseInt(department.group_user_count);
        // 親部署のメンバー数
        infoCount += count;
        // 部署の所属メンバーがある
        List<Children> children = department.children;
        // Child counts are added only when the department's own children list is non-empty. The
        // child departments themselves come from childDepartmentsMap, and depth is only passed
        // down.
        if (children != null && children.size() > 0) {

            List<Department> departments = getChildDepartments(department._id);

            if (departments != null) {
                int size = departments.size();
                for (int i = 0; i < size; i++) {

                    Department child = departments.get(i);
                    // 削除済みの部署はカウントしない
                    if (child.deleted)
                        continue;

                    // A department with count 5 and two non-deleted leaf children counting 3 and 2
                    // yields 10. Deleted children and their subtrees add nothing.
                    infoCount += countUsers(child, depth + 1);
                }
            }
        }

        return infoCount;
    }



    /**
     * 最上位側の部署の取得
     *
     * @param index インデックス
     * @return department 最上位側の部署
     */
    private Department getRootDepartmentAt(int index) {
        Department department = null;
        // 配列以上の数指定
        try {
            // An index outside the list is caught and yields null. The loops here stay within
            // getRootDepartmentCount, so their callers read deleted without a null check.
            department = rootDepartments != null ? rootDepartments.get(index) : department;
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return department;
    }


    /**
     * Get the amount of top-level departments
     *
     * @return count 最上位を取得
     */
    private int getRootDepartmentCount() {
        return rootDepartments != null ? rootDepartments.size() : 0;
    }

    /**
     * 最上位部署の取得
     *
     * @return rootDepartments
     */
    private List<Department> getRootDepartments() {
        return rootDepartments;
    }


    /**
     * 部署情報の取得
     *
     * @param groupId  グループID
     */
    private void loadDepartments(final String groupId, final Callbacks.Callback0 callback) {
        // スレッドを生成
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            // The DB read runs on a background thread. rootDepartments and childDepartmentsMap
            // are replaced on the UI thread, and the callback runs there after that.
            @Override
            public void run() {
                // DBへのアクセス
                final List<Department> departments = DBManager.getInstance().getDepartments(groupId, false);
                // Posting to the main looper means the two collections, which rows and click
                // handlers read, are only replaced on the UI thread. The callback then runs on
                // that thread after the new data is in place.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing first keeps a reload from doubling entries, since addDepartment
                        // only appends.
                        rootDepartments.clear();
                        childDepartmentsMap.clear();
                        // 部署の追加
                        addDepartments(departments);
                        // 読み込み完了　設定
                        if (callback != null) callback.onDone();
                    }
                });
            }
        });
    }


    /**
     * Hashtable rejects null keys and values, so checking a department whose _id or name is null
     * throws NullPointerException. Unchecking goes through unChecked, which removes the ID only
     * when present.
     */
    private void setDepartmentChecked(Department department, boolean checked) {
        if(null == department) return;
        // チェック済
        if (checked) {  checkedDepartments.put(department._id, department.name); }
        // 未チェック
        else {          unChecked(department._id); }
    }


    /**
     * 全部選択／インスタンのチェック状態設定
     *
     * @param checked true:チェック状態を入れる, false:チェック状態を外す
     */
    private void setAllChecked(boolean checked) {
        // Builds the same pre-order list as getDepartments, then applies the state. Only
        // checkedDepartments changes, not any checkbox.
        List<Department> list = new ArrayList<>();
        // 最上位部署数を取得
        for(int i = 0; i < getRootDepartmentCount(); i++) {
            // 最上位側の部署情報を取得
            Department department = getRootDepartmentAt(i);
            // A deleted top-level department is skipped together with its whole subtree.
            if (department.deleted) {
                continue;
            }
            // 部署のリストをセット
            list.add(department);
            // 部署の全取得
            collectChildDepartments(list, department);
        }
        // リストの設定
        for (int i = 0; i < list.size(); i++) {
            Department department = list.get(i);
            // Deleted descendants collected under a kept parent are dropped here, so they are
            // never put into the map.
            if (department.deleted) continue;
            // 部署にチェック状態を設定
            setDepartmentChecked(department, checked);
        }
    }


    /**
     * 選択解除
     */
    private void uncheckDepartmentInLayout(LinearLayout linearLayout, String departmentId) {

        // Rows carry their department ID as a tag. On a match only that row's checkbox is cleared
        // and the scan of this level stops. Otherwise the search continues into each row's nested
        // child rows, and untagged views are skipped. The map is left to the caller.
        int childrenCount = linearLayout.getChildCount();
        // 選択解除
        for(int i = 0; i < childrenCount; i++) {
            View view  = linearLayout.getChildAt(i);
            if (view.getTag() == null) continue;

            if (((String)view.getTag()).equals(departmentId)) {
                CheckBox checkBox = findDepartmentCheckBox(view);
                if (checkBox != null) checkBox.setChecked(false);
                break;
            }
            else {
                LinearLayout ll_row = view.findViewById(R.id.ll_row_Child);
                // 選択解除
                if(ll_row != null && ll_row.getChildCount() > 0) {
                    uncheckDepartmentInLayout(ll_row, departmentId);
                }
            }
        }
    }


    /*
     * 部署リストを戻す
      @return 部署リスト
     */
    private List<Department> getDepartments() {

        // Top-level departments are filtered for deleted, but the descendants added by
        // collectChildDepartments are not.
        List<Department> departments = new ArrayList<>();

        for (int i = 0; i < getRootDepartmentCount(); i++) {
            Department department = getRootDepartmentAt(i);
            if (department.deleted) continue;
            // リストに追加
            departments.add(department);
            // 部署情報取得
            collectChildDepartments(departments, department);
        }
        return departments;
    }


    /**
     * 部署の順番を並び替え
     *
     * @param departments リスト
     */
    private void sort(List<Department> departments){
        // 順番を入れ替えてソート
        Collections.sort(departments, orderComparator);
    }


    /**
     * 部署の側にビューを追加
     *
     * @param department 部署
     * @param depth 深さ
     */
    private View createRowView(Department department, int depth, boolean isRoot, boolean isChecked) {
        // The department ID tag is what lets uncheckDepartmentInLayout find this row later.
        View rowView = createDepartmentRow(department, depth, isRoot, isChecked);
        rowView.setTag(department._id);
        return rowView;
    }


    /**
     * 選択解除
     *
     * @param id 部署のID
     */
    private void unChecked(String id) {
        // An empty map returns at once, and an absent ID is a no-op.
        if (checkedDepartments.isEmpty())
            return;
        // 選択解除
        if (checkedDepartments.containsKey(id)) {
            checkedDepartments.remove(id);
        }
    }


    /**
     * 部署の作成
     *
     * @param department
     */
    private void addDepartment(Department department) {
        // A null entry is ignored.
        if (null == department) return;
        // A null or empty parent_id marks a top-level department. Any other department is filed
        // under its parent_id key, even if no department with that ID exists.
        if(TextUtils.isEmpty(department.parent_id)) {
            // 新しい部署の追加
            rootDepartments.add(department);
            // 2個以上の場合はソートする
            if (rootDepartments.size() > 1) sort(rootDepartments);
        }
        //　上位部署を持つ？
        else {
            // 上位部署にIDを持たない
            if (!childDepartmentsMap.containsKey(department.parent_id)) {
                // The child list for a parent is created when its first child arrives. Each later
                // insert re-sorts the whole list, so it stays ordered after every call.
                childDepartmentsMap.put(department.parent_id, new ArrayList<Department>());
            }
            // 下位部署を追加
            List<Department> departments = childDepartmentsMap.get(department.parent_id);
            // 部署の追加
            departments.add(department);
            // 2個以上の場合ソートを実施
            if (departments.size() > 1)sort(departments);
        }
    }


    /**
     * 部署ビューの作成
     *
     * @param linearLayout
     * @param departments
     * @param depth
     */
    private void renderDepartmentRows(LinearLayout linearLayout, List<Department> departments, int depth, boolean isRoot) {

        // A null list draws nothing but still clears the layout.
        int len = departments != null ? departments.size() : 0;

        // Old rows are removed first, so repeated calls replace rows rather than append them.
        linearLayout.removeAllViews();

        for (int index = 0; index < len; index++) {

            final Department department = departments.get(index);

            // A deleted department is not drawn, so none of its subtree is drawn either.
            if (department.deleted) continue;

            View childView = null;
            // 部署にＩＤを持つ
            boolean isChecked = isDepartmentChecked(department._id);
            // ビューの生成
            childView = createRowView(department, depth, false, isChecked);
            // ビューの追加
            linearLayout.addView(childView);
            // チェック状態を設定
            setDepartmentChecked(department, isChecked);

            // Only in non-root mode is each row drawn expanded with its subtree. In root mode rows
            // stay collapsed until tapped.
            if (!isRoot) {
                // Depth is capped at 5. A depth-4 row's children are drawn at 5, and deeper levels
                // stay at 5, which caps the indent at four spacers.
                final LinearLayout childLayout = childView.findViewById(R.id.ll_row_Child);
                final LinearLayout li_row_sub = childView.findViewById(R.id.ll_btn_department_sub);

                // ビューの作成
                if(childLayout != null) {

                    // li_row_sub is used without a null check, so the row layout must contain it
                    // wherever ll_row_Child is present.
                    TextView open_check_tv  = li_row_sub.findViewById(R.id.tv_open_check);
                    ImageView arrow_iv = li_row_sub.findViewById(R.id.iv_arrow);

                    // The "on" text marks the row as open, and the row click handler toggles on
                    // this value.
                    if (open_check_tv != null) open_check_tv.setText("on");
                    if (arrow_iv != null)      arrow_iv.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_organization_down1));
                    // ビューの表示
                    childLayout.setVisibility(View.VISIBLE);
                    // 深さの計算（最大5）
                    int nextDepth = depth <= 4 ? depth + 1 : 5;
                    // 再帰的に下位の部署を作成
                    renderDepartmentRows(childLayout, getChildDepartments(department._id), nextDepth, isRoot);
                }
            }
        }
    }


    /**
     * 部署リストの追加
     *
     * @param  departments 部署リスト
     */
    private void addDepartments(List<Department> departments) {
        // A null or empty list adds nothing.
        if(departments == null || departments.isEmpty()) return;
        // 部署の全Iteratore
        for (Department department : departments) {
            addDepartment(department);
        }
    }


    /**
     * 部署アイコンをロード
     *
     * @param  iv_icon アイコンImageView
     * @param  department 部署
     */
    private void loadDepartmentIcon(ImageView iv_icon, Department department) {

        String iconPath = Consts.getDepartmentIconPath();

        iv_icon.setVisibility(View.VISIBLE);
        // Departments for which isNotUsed is true show no icon. Otherwise the icon is made visible
        // again before loading.
        if (department.isNotUsed()) {
            iv_icon.setVisibility(View.GONE);
        }
        else {
            RequestBuilder<Drawable> builder;

            // A non-empty photo URL wins. Otherwise a pattern icon is loaded from the icon path
            // joined with the department's pattern name. Either way, photo must be non-null.
            if(!TextUtils.isEmpty(department.photo.url)) {
                builder = glideManager.load(department.photo.url);
            }
            else {
                builder = glideManager.load(Uri.parse(iconPath + "/"+ department.getPatternName()));
            }
            // DiskCacheStrategy.RESOURCE caches the decoded, transformed image rather than the
            // source data. glideManager must already be set by onActivityCreated.
            builder.diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(iv_icon);
        }
    }

    /**
     * 部署選択ビューの作成
     *
     * @param department 部署の情報
     * @param depth 深さ
     * @return childView 作成したビュー
     */
    private View createDepartmentRow (Department department, int depth, boolean isRoot, boolean isChecked) {

        // Inflated without a parent, so the row's root layout attributes are not applied until a
        // caller adds it to a container.
        View childView = this.inflater.inflate(R.layout.list_department_group_row, null);

        // ヨコリストのビューを取得
        RelativeLayout li_row_main           = childView.findViewById(R.id.v_row_main);
        /* -----------------------------------------------------------------------------
                部署選択一覧
        ----------------------------------------------------------------------------- */
        LinearLayout li_image_depth           = childView.findViewById(R.id.ll_image_depth);
        // 部署名を表示するTextView
        TextView tv_dept_name                 = childView.findViewById(R.id.tv_department_name);
        // 拡張／閉じるさせるボタン
        LinearLayout li_row_sub             = childView.findViewById(R.id.ll_btn_department_sub);
        // 拡張／閉じるさせる矢印
        ImageView iv_arrow                  = childView.findViewById(R.id.iv_arrow);
        // 部署アイコン
        ImageView iv_icon                   = childView.findViewById(R.id.iv_icon);
        // メンバー数全メンバーを選択するボタン
        LinearLayout li_dept_click          = childView.findViewById(R.id.ll_btn_department_member);
        RelativeLayout rl_dept_member_btn   = childView.findViewById(R.id.v_btn_department_member);
        TextView tv_dept_member_btn_count   = childView.findViewById(R.id.tv_department_member_btn_count);
        //　拡張／閉じるさせるボタンのビュー
        RelativeLayout mRLayout             = childView.findViewById(R.id.v_btn_department_member_sub);
        TextView tv_department_count_sub    = childView.findViewById(R.id.tv_department_member_btn_count_sub);
        // 下位の部署ネストを入れるリスト
        LinearLayout li_row_Child           = childView.findViewById(R.id.ll_row_Child);
        View white_view                     = childView.findViewById(R.id.v_spacing); // empty view
        /* -----------------------------------------------------------------------------
                部署選択の一覧
        ----------------------------------------------------------------------------- */
        LinearLayout selectItemView = childView.findViewById(R.id.v_checkbox);
        if(selectItemView != null) {
            final CheckBox cb_select = childView.findViewById(R.id.department_check_sub);
            selectItemView.setVisibility(View.VISIBLE);
            selectItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // The checkbox is toggled by its surrounding container's click, so the new
                    // state is the inverse of the current one.
                    boolean isChecked = !cb_select.isChecked();
                    cb_select.setChecked(isChecked);
                    //　部署全選択
                    if (isRoot) {
                        // 全部署の選択状態をチェック
                        setAllChecked(isChecked);
                        // 部署選択リストを更新
                        renderDepartmentRows(departmentListLayout, getRootDepartments(), depth + 1, false);
                        // renderDepartmentRows cleared departmentListLayout and took the top row
                        // with it, so the top row is put back at index 0. Non-root mode also draws
                        // the whole tree expanded.
                        departmentListLayout.addView(rootView, 0);
                        // The map was already set by setAllChecked. This makes every drawn
                        // checkbox, the top row's included, match it.
                        setChildrenChecked(departmentListLayout, isChecked);
                        // The listener gets every non-deleted top-level department and all its
                        // descendants in pre-order.
                        if(onItemClickListener != null)  onItemClickListener.onCheckedDepartmentAll(getDepartments(), isChecked);
                    }
                    // グループごとの選択部署
                    else {

                        // The tapped department and then each collected descendant are stored and
                        // reported one at a time, so the listener gets one call per department.
                        setDepartmentChecked(department, isChecked);
                        if(onItemClickListener != null)  onItemClickListener.onCheckedDepartment(department, isChecked);

                        //　全部署リストを持つ
                        List<Department> departments = new ArrayList<>();
                        // 部署のIDを元に全部署情報を取得
                        collectChildDepartments(departments, department);
                        for (int i = 0; i < departments.size(); i++) {

                            Department child = departments.get(i);
                            setDepartmentChecked(child, isChecked);
                            if(onItemClickListener != null)  onItemClickListener.onCheckedDepartment(child, isChecked);
                        }
                        // Nested rows exist only for expanded parts of the tree. Collapsed
                        // descendants change in the map alone and pick up the state when their
                        // rows are next built.
                        setChildrenChecked(li_row_Child, isChecked);
                        if (rootView != null) {
                            CheckBox checkBox = findDepartmentCheckBox(rootView);
                            // The top checkbox ticks only when the checked count equals the total
                            // of non-deleted departments.
                            if (checkBox != null) checkBox.setChecked(isCheckedAll());
                        }
                    }
                }
            });
            // 部署選択状態チェックボックス
            cb_select.setChecked(isChecked);
        }
        //　選択した部署のインデント設定
        addIndentViews(li_image_depth, depth);
        // 部署名
        tv_dept_name.setText(department.name);

        /* -----------------------------------------------------------------------------
               最上位の部署設定
        ----------------------------------------------------------------------------- */
        if(isRoot) {
            iv_arrow.setVisibility(View.INVISIBLE);
            li_image_depth.setVisibility(View.GONE);
            iv_arrow.setVisibility(View.GONE);
            white_view.setVisibility(View.VISIBLE);
            // The top row shows no checkbox area, indent or arrow. Its hidden checkbox is still
            // set by setChildrenChecked and isCheckedAll.
            if (selectItemView != null) selectItemView.setVisibility(View.GONE);
            // メンバー数
            int count = hideNotInstalledUsers ? DBManager.getInstance().getInstGroupUserCount(groupId) : DBManager.getInstance().getGroupUserTotalCount(groupId);

            // The count shown is installed users only when the group hides not-installed users,
            // and all group users otherwise.
            tv_dept_member_btn_count.setText(String.valueOf(count));
            tv_dept_member_btn_count.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(getContext(), R.drawable.icon_organization_p), null, null, null);
            tv_dept_member_btn_count.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.dimen_6dp));
            // The top row shows the group count button and hides the department icon and the
            // sub-count area.
            iv_icon.setVisibility(View.GONE);
            mRLayout.setVisibility(View.GONE);
            rl_dept_member_btn.setVisibility(View.VISIBLE);
        }
        /* -----------------------------------------------------------------------------
               上記以外の部署設定
        ----------------------------------------------------------------------------- */
        else {
            // The arrow stays invisible, still taking its space, unless the department has
            // children, and department.children must be non-null. At depth 1 the arrow starts as
            // the up icon, matching the collapsed rows drawn by reloadDepartmentList.
            int visibility = View.INVISIBLE;
            // 下位部署を持つ部署
            if (department.children.size() > 0) {
                if (depth == 1) iv_arrow.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_organization_up1));
                visibility = View.VISIBLE;
            }

            iv_arrow.setVisibility(visibility);

            tv_dept_member_btn_count.setGravity(Gravity.CENTER);
            mRLayout.setBackgroundResource(R.drawable.img_organization_s);

            // When not-installed users are hidden, the department's count is read from the
            // database. Otherwise the stored group_user_count string is shown as is.
            tv_department_count_sub.setText(hideNotInstalledUsers ? String.valueOf(DBManager.getInstance().getGroupDepartmentUsersSize(groupId, department._id, hideNotInstalledUsers)): department.group_user_count);
            tv_department_count_sub.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            tv_department_count_sub.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.dimen_0dp));
            loadDepartmentIcon(iv_icon, department);
            // Show the subdepartment layout
            mRLayout.setVisibility(View.VISIBLE);
            // Hide the group layout
            rl_dept_member_btn.setVisibility(View.GONE);
        }
        //　メンバーリストボタン設定
        li_dept_click.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The top row uses the database total even when not-installed users are hidden. A
                // department uses its stored count, where empty reads as 0 and non-numeric text
                // throws NumberFormatException.
                int users = 0;

                if (isRoot) {
                    users = DBManager.getInstance().getGroupUserTotalCount(groupId);
                }
                else {
                    users = TextUtils.isEmpty(department.group_user_count) ? users : Integer.parseInt(department.group_user_count);
                }

                if(onItemClickListener != null) onItemClickListener.showDepartmentUserList(department, users);
            }
        });

        // ルート部署以外の設定
        if (!isRoot) {

            // Each tap rebuilds the child rows from childDepartmentsMap before toggling, even when
            // the tap closes the row. This makes their checkboxes reflect checkedDepartments at
            // that moment.
            li_row_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 部署の構成クリア
                    li_row_Child.removeAllViews();
                    // 部署の構成を取得
                    List<Department> departments = getChildDepartments(department._id);

                    if (departments != null && !departments.isEmpty()) {
                        for (int i = 0; i < departments.size(); i++) {
                            Department dept = departments.get(i);
                            //　削除済みの部署は除外
                            if (dept.deleted) continue;
                            // 部署深さを設定（最大5）
                            int newDepth = depth > 4 ? 5 : depth + 1;
                            // 部署ビューの作成
                            View view = createDepartmentRow(dept, newDepth, false, isDepartmentChecked(dept._id));
                            // 部署のID設定
                            view.setTag(dept._id);
                            // 部署の追加
                            li_row_Child.addView(view);
                        }
                    }
                    // ViewのParent
                    View view = (View) v.getParent().getParent();
                    // 開閉状態
                    TextView open_check = v.findViewById(R.id.tv_open_check);
                    // The open flag and arrow are found under the tapped area, and its parent's
                    // parent is used to reach this row's child container. Only the text "off"
                    // counts as closed. Any other text, including "on" set by
                    // renderDepartmentRows, is treated as open, so the tap closes the row.
                    ImageView iv_arrow  = v.findViewById(R.id.iv_arrow);

                    // 部署選択のLayoutを表示して下向きアローをセット
                    if (open_check.getText().toString().equals("off")) {
                        open_check.setText("on");
                        iv_arrow.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_organization_down1));

                        LinearLayout child = view.findViewById(R.id.ll_row_Child);
                        child.setVisibility(View.VISIBLE);
                    }
                    // 部署選択のLayoutを非表示にして上向きアローをセット
                    else {
                        open_check.setText("off");
                        iv_arrow.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_organization_up1));

                        LinearLayout child = view.findViewById(R.id.ll_row_Child);
                        child.setVisibility(View.GONE);
                    }
                }
            });
        }
        return childView;
    }


    /**
     * Add the root department
     *
     * @return rootDepartment
     */
    public Department addRootDepartment() {
        // Each call makes a new synthetic department for the top row, with ID "-1", the group's
        // name and count "0". It is never added to rootDepartments, so it takes no part in totals,
        // sorting or selection.
        rootDepartment = new Department();
        rootDepartment._id          = "-1";
        rootDepartment.name         = groupName;
        rootDepartment.group_user_count   = "0";

        return rootDepartment;
    }


    /**
     * Get a list of selected department IDs
     *
     * @return 選択された部署IDリスト
     */
    public  List<String> getCheckedDepartmentsIds() {

        // Returns a fresh list of checked IDs in the Hashtable's key order, which is not sorted.
        // The list is empty when nothing is checked.
        List<String> keys = new ArrayList<>();

        if (checkedDepartments == null || checkedDepartments.isEmpty())
            return keys;

        Set<String> checkedIds  = checkedDepartments.keySet();

        for (String s : checkedIds) {
            try {
                if(checkedDepartments.containsKey(s)) {
                    keys.add(s);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return keys;
    }


    /**
     * レイアウトIDの取得
     *
     * @return レイアウトID
     */
    @Override
    public int getLayoutResId() {
        return R.layout.activity_department_info;
    }


    /**
     * 全部署が選択されているか
     *
     * @return true:全選択
     */
    public boolean isCheckedAll() {

        // With four non-deleted departments, three checked gives false and four gives true. With
        // no departments and nothing checked, 0 == 0 gives true. Any exception yields false.
        boolean isCheckedAll = false;
        try {
            isCheckedAll = getCheckedCount() == getTotalDepartmentCount();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return isCheckedAll;
    }


    /**
     * Create a view
     *
     * @param view
     */
    @Override
    public View loadView(View view) {

        // The inflater must be set here, before any row is built, since createDepartmentRow uses
        // it.
        this.inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout searchViewTabLayout    = view.findViewById(R.id.v_select_all);
        // The layout's select-all bar is hidden on this screen.
        if (searchViewTabLayout != null) searchViewTabLayout.setVisibility(View.GONE);

        departmentListLayout = (LinearLayout)view.findViewById(R.id.ll_department_list);

        // Rows are drawn only after the load finishes, and until then the list stays empty.
        loadDepartments(groupId, new Callbacks.Callback0() {
            @Override
            public void onDone() {
                // 部署読み込み完了
                try {
                    // onDone already runs on the main thread, so runOnUiThread runs the rebuild at
                    // once. With no activity, the fragment is detached and nothing is drawn.
                    if (getLifecycleActivity() != null) {
                        getLifecycleActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                reloadDepartmentList();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return view;
    }


    /**
     * onActivityCreated
     *
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Ties image requests to the host activity's lifecycle. Department icons cannot load until
        // this is set.
        glideManager = Glide.with(getLifecycleActivity());
    }


    /**
     * onBackPressed
     *
     * @return false
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }


    /**
     * onCreate
     *
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // get bundle info.
        Bundle bundle = getArguments();

        if (null != bundle) {

            // Missing arguments leave groupId and groupName as empty strings.
            groupId   = bundle.getString("group_id", "");
            groupName = bundle.getString("group_name", "");

            Group group = GroupDB.getInstance().get(groupId);
            // The hide flag is true only when the stored group and its ui settings exist and ask
            // to hide not-installed users. It decides which user counts the rows show.
            hideNotInstalledUsers = group != null && group.ui != null && group.ui.hide_not_install_user;
        }
    }


    /**
     * onReceiver
     *
     * @param intent
     */
    @Override
    public void onReceiver(Intent intent) {
        // check lifecricle
        if (getLifecycleActivity() == null || getLifecycleActivity().isFinishing()) {
            // Broadcasts are ignored once the activity is gone or finishing, and also when the
            // action is empty.
            return;
        }

        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }

        // The count extra is read for both actions. The chart reload passes it on so it is written
        // into the top row after the rebuild.
        final String totalGroupuserCount = getIntentStr(intent, "totalGroupuserCount");

        if (action.equals("net.brabevel.oitalk.update_total_group_user_count")) {

            getLifecycleActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshTotalCount(totalGroupuserCount);
                }
            });
        }

        if (action.equals("net.brabevel.oitalk.update_chart")) {
            // The model is emptied at once. loadDepartments clears it again on the UI thread
            // before re-adding, so entries are never doubled.
            if (rootDepartments != null) rootDepartments.clear();
            if (childDepartmentsMap != null) childDepartmentsMap.clear();
            // 部署を再読み込み
            loadDepartments(groupId, new ReloadCallback(this, totalGroupuserCount));
        }
    }

    @Override
    public void onResume(){
        super.onResume();
    };

    /**
     * refreshTotalCount
     *
     * @param totalGroupuserCount
     */
    public void refreshTotalCount(String totalGroupuserCount) {
        // Only the top row's count text changes. If no top row has been built yet, the value is
        // dropped.
        if(rootView != null) {
            TextView tv_dept_member_btn_count = rootView.findViewById(R.id.tv_department_member_btn_count);
            tv_dept_member_btn_count.setText(totalGroupuserCount);
        }
    }


    /**
     * set OnItemClickListner
     *
     * @param listener
     */
    public void setOnItemClickListner(OrgChatInvitationActivity.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }


    /**
     * set UnCheckedDepartment
     *
     * @param id 部署ID
     */
    public void unCheckedDepartment (String id) {

        try {
            // Unchecks only the matching row's checkbox and map entry, and its descendants keep
            // their state. Any exception is caught and printed.
            uncheckDepartmentInLayout(departmentListLayout, id);

            unChecked(id);

            if (rootView != null) {

                CheckBox checkBox = findDepartmentCheckBox(rootView);

                if (checkBox != null) checkBox.setChecked(isCheckedAll());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
