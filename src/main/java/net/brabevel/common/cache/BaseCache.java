package net.brabevel.common.cache;

/**
 * 캐쉬 인터페이스.
 */
public interface BaseCache<K, V> {

    /**
     * 캐쉬에 주어진 키에 대한 엔트리를 구한다.
     *
     * @param key 키.
     * @return 주어진 키에 대한 값.
     */
    V get(K key);

    /**
     * 캐쉬에 주어진 키와 값을 넣는다.
     *
     * 만일 똑같은 항목이 새롭게 넣어질 때, 이전 항목은 쫒겨나게 된다.
     *
     * @param key 키.
     * @param value 값.
     * @return 새롭게 쫒겨난 값.
     */
    V put(K key, V value);

    /**
     * 캐쉬로부터 지정된 키의 항목을 제거한다.
     *
     * @param key  삭제할 키.
     * @return 제거된 값.
     */
    V remove(K key);

    /**
     * 캐쉬에 지정된 키가 있는지 검사한다.
     *
     * @param key 점검할 키.
     * @return 지정된 키가 있을 때 true, 아니면 false.
     */
    boolean containsKey(K key);

    /**
     * 캐쉬를 초기화한다.
     */
    void clear();

    /**
     * 캐쉬에 항목이 몇개 있는가를 돌려준다.
     *
     * @return 항목개수.
     */
    int getSize();

    /**
     * 캐쉬의 최대항목수를 돌려준다.
     *
     * @return 최대항목수.
     */
    int getMaxSize();

}
