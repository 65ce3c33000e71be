package net.brabevel.oitalk.contact.model;

/**
 * 리스트 선택 형태정의
 *
 * NONE: 선택기능을 제공하지 않음
 * SINGLE: 1개만 선택가능
 * MODE_MULTIPLE: 여러개 선택가능
 */

public enum ChoiceMode {
    NONE,
    SINGLE,
    /**
     * ContactExpandableModel uses this mode when the intent gives none.
     */
    MODE_MULTIPLE
}
