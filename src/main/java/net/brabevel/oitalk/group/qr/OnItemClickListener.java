package net.brabevel.oitalk.group.qr;

import net.brabevel.oitalk.api.model.Department;

/**
 *  주 업무내용: 부서항목에 대한 사건을 전달한다.
 *  세부내용: SelDeptsAdapter에서 리용한다.
 */
public interface OnItemClickListener {
    /**
     * SelDeptsAdapter calls onClicked, not this.
     */
    void onSelected(final Department dept);
    // 항목을 눌렀을때 호출된다.
    void onClicked(final Department dept);
}
