/*
 * Lets the user search for places near the map and pick a location to return to the caller. A
 * search from the button or the keyboard's Done key asks Google Places for autocomplete
 * predictions. For each prediction it fetches details, collects them as SearchItems and, once
 * every fetch has answered, shows them as map markers and as a list. Choosing a list item selects
 * it and moves the camera. When the map fragment reports a chosen position through
 * onAttachPosition, the coordinates, address and optional POI go back in the result and the
 * activity finishes. searchItems, pendingRequestCount, searchGeneration and lastQuery are shared
 * by these steps. initViews must run before the Places client is created in onCreate.
 */
package net.brabevel.oitalk.map;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.AppExecutors;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.activity.base.adapter.BaseRecyclerViewAdapter;
import net.brabevel.oitalk.activity.base.adapter.decorator.DrawableDividerItemDecorator;
import net.brabevel.oitalk.api.model.POI;
import net.brabevel.oitalk.customview.textview.EditTextView;
import net.brabevel.oitalk.fragment.BaseFragmentV2;
import net.brabevel.oitalk.keyboard.SoftKeyboard;
import net.brabevel.oitalk.map.adapter.PlaceSearchAdapter;
import net.brabevel.oitalk.map.data.Poi;
import net.brabevel.oitalk.map.data.SearchItem;

public class MapsActivity extends BasePermissionActivityV2 implements OnMapViewClickListener {
    private PlacesClient placesClient;
    private RecyclerView resultsRecyclerView;
    private TextView searchResultsText;
    private LinearLayout searchResultLayout;
    private PlaceSearchAdapter placeSearchAdapter;
    private View arrowView;
    /**
     * A copy-on-write list, since place-fetch callbacks append to it while the adapter and
     * selection code read it. onDestroy sets it to null, which is why every helper checks for
     * null.
     */
    private List<SearchItem> searchItems = new CopyOnWriteArrayList<>();
    private EditTextView.Builder editTextViewBuilder;
    /**
     * Holds the last submitted query; repeating it re-shows the current results without a new
     * request. The clear button and a failed search reset it.
     */
    private String lastQuery = "";
    /**
     * Counts finished detail fetches of the current batch, failed ones included; onPlaceFetched
     * compares it with the number of predictions to know when the batch is complete.
     */
    private int pendingRequestCount = 0;
    /**
     * Identifies the current batch of place fetches; callbacks from an earlier batch are ignored.
     */
    private int searchGeneration = 0;

    /**
     * The null check drops results that arrive after onDestroy has released the list.
     */
    private void addSearchItem(SearchItem item) {
        if (searchItems == null) {
            return;
        } else {
            searchItems.add(item);
        }
    }

    private void clearSearchItems() {
        if (searchItems != null) {
            searchItems.clear();
        }
    }

    /**
     * Every call ends in one onDone: code 0 with the Place on success, or -1 with null on failure
     * or when no client exists yet. The first callback argument therefore carries this status, not
     * a list position.
     */
    private void fetchPlaceDetails(String id, List<Place.Field> placeFields, Callbacks.Callback2 callback) {
        if (placesClient == null) {
            if (callback != null) {
                callback.onDone(-1, null);
            }
            return;
        }
        // Construct a request object, passing the place ID nad fields array.
        FetchPlaceRequest request = FetchPlaceRequest.builder(id, placeFields).build();
        placesClient.fetchPlace(request)
                .addOnSuccessListener((response) -> notifyFetchSucceeded(callback, response))
                .addOnFailureListener((exception) -> notifyFetchFailed(callback, exception));
    }

    /**
     * Throws like List.get if position is outside the list; callers pass positions taken from the
     * list or the adapter.
     */
    private SearchItem getSearchItem(int position) {
        return searchItems != null ? searchItems.get(position) : null;
    }

    private List<SearchItem> getSearchItems() {
        return searchItems;
    }

    /**
     * Sets up a vertical, non-reversed list with a drawable divider between rows; setHasFixedSize
     * tells RecyclerView that content changes do not resize the list itself.
     */
    private void setupResultList(@NonNull RecyclerView listView, @NonNull BaseRecyclerViewAdapter adapter) {
        // 초기화
        Drawable drawable = ContextCompat.getDrawable(listView.getContext(), R.drawable.map_search_item_divider);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(listView.getContext(), LinearLayoutManager.VERTICAL, false);
        layoutManager.setItemPrefetchEnabled(true);
        // RecyclerView 설정 목록을 수직으로 설정
        listView.setLayoutManager(layoutManager);
        // 항목 분리 기 설정 값
        DrawableDividerItemDecorator decoration = new DrawableDividerItemDecorator(drawable);
        listView.addItemDecoration(decoration);
        listView.setHasFixedSize(true);
        // 어댑터아이템Recyclerview에 설정
        listView.setAdapter(adapter);
    }

    private void initViews(Bundle data) {
        Button searchButton = findViewById(R.id.btn_search);
        // Each text change updates the search button; the clear button resets lastQuery, so
        // searching the same text again after clearing sends a new request instead of re-showing
        // the old list.
        editTextViewBuilder = EditTextView.with(this)
                .setView(findViewById(R.id.et_search))
                .setClearButtonActived(true)
                .setInputType(InputType.TYPE_CLASS_TEXT)
                .setHint(getString(R.string.label_hint_place_or_location_search))
                .setSymbol(R.drawable.icon_search4)
                .setBackgroundColor(R.color.color_transparent)
                .setOnEditTextViewListener((String s) -> {
                    updateSearchButton(searchButton, s);
                })
                .setOnEditTextViewClearListener(() -> clearLastQuery())
                .build();
        EditText editText = editTextViewBuilder.getEditText();
        if (editText != null)
            editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        searchResultLayout = findViewById(R.id.v_search_result);
        searchResultLayout.setOnClickListener(this);
        searchResultsText = ((TextView) findViewById(R.id.tv_search_results));
        arrowView = findViewById(R.id.v_arrow);
        resultsRecyclerView = findViewById(R.id.rv_list);
        searchButton.setOnClickListener(v -> onSearchButtonClick(v));
        // 소프트 키보드의 동작 버튼이 눌러졌을 때의 이벤트 리스너를 설정한다.
        editTextViewBuilder.getEditText()
                .setOnEditorActionListener((TextView v, int actionId, KeyEvent event)
                        -> onEditorAction(v, actionId, event));
        // 구글 맵 화면에 추가한다.
        addFragment(R.id.fragment_container, MapsFragment.newInstance(data, this), false, "maps");
        // Row taps arrive with the adapter position, which indexes searchItems directly.
        placeSearchAdapter = new PlaceSearchAdapter(this, position -> onSearchItemSelected(position));
        // 검색 결과 목록에 어댑터를 설정한다.
        setupResultList(resultsRecyclerView, placeSearchAdapter);
        arrowView = findViewById(R.id.v_arrow);
        // A View keeps one click listener, so this one replaces the listener set on the same view
        // earlier in this method.
        findViewById(R.id.v_search_result).setOnClickListener(v -> toggleResultList(v));
    }

    private static void notifyFetchFailed(Callbacks.Callback2 callback, Exception e) {
        if (callback != null) {
            callback.onDone(-1, null);
        }
    }

    /**
     * The Place is read before the null check, so a null callback still reads the response.
     */
    private static void notifyFetchSucceeded(Callbacks.Callback2 callback, FetchPlaceResponse response) {
        Place place = response.getPlace();
        if (callback != null) {
            callback.onDone(0, place);
        }
    }

    /**
     * Empty text disables and deselects the button; any text, e.g. a single character of length 1,
     * enables it.
     */
    private static void updateSearchButton(Button button, String s) {
        boolean selected = s.length() > 0;
        if (button != null) {
            button.setSelected(selected);
            button.setEnabled(selected);
        }
    }

    private void clearLastQuery() {
        lastQuery = "";
    }

    // 검색 버튼이 눌러진 이벤트 리스너
    // 검색을 수행한다.
    private void onSearchButtonClick(View v) {
        String query = editTextViewBuilder.getText();
        search(v, query);
    }

    // 소프트 입력 창의 동작 버튼이 눌러졌을 때 호출되는 콜백함수
    // 검색을 수행한다.
    private boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Only Done starts a search and consumes the event; any other action returns false so the
        // default handling runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            String query = editTextViewBuilder.getText();
            search(view, query);
            return true;
        }
        return false;
    }

    // 검색 결과 목록에서 항목을 선택했을 때의 콜백 함수
    // 지도의 중심을 이동한다.
    private void onSearchItemSelected(int position) {
        BaseFragmentV2 fragment = findFragmentByTag("maps");
        if (fragment == null || !(fragment instanceof MapsFragment)) {
            return;
        }
        // 현재 선택한 검색 항목 위치를 위해, 아이템의 선택 상태를 변경한다.
        selectSearchItem(position);
        // The item is read after selectSearchItem, which only flips selection flags, so the
        // position still refers to the same place.
        SearchItem item = getSearchItem(position);
        // 지도의 중심점을 검색 항목 좌표로 이동한다.
        ((MapsFragment) fragment).moveCameraLocation(item.getPlace());
    }

    /**
     * The arrow is marked selected when the list was visible and is now being closed.
     */
    private void toggleResultList(View view) {
        boolean open = resultsRecyclerView.getVisibility() == View.VISIBLE;
        arrowView.setSelected(open);
        resultsRecyclerView.setVisibility(open ? View.GONE: View.VISIBLE);
    }

    // 전달받은 결과목록을 화면에 표시한다.
    // 지도 화면에 마커를 표시한다.
    private void showSearchResults(List results) {
        BaseFragmentV2 fragment = findFragmentByTag("maps");
        if (fragment == null || !(fragment instanceof MapsFragment)) {
            return;
        }
        // 지도 화면에 표시
        ((MapsFragment) fragment).addMarkers(results);
        // 검색 결과를 목록 화면에 표시
        placeSearchAdapter.setItems(results);
        // 검색 결과 라인은 항상 보여준다.
        searchResultLayout.setVisibility(View.VISIBLE);
        // 메시지는 건수
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.label_search_results));
        // 결과 목록이 없으면 검색 결과 화면은 보이지 않게처리
        if (results == null || results.isEmpty()) {
            searchResultLayout.setVisibility(View.GONE);
            resultsRecyclerView.setVisibility(View.GONE);
        } else {// 검색 결과가 있을 때 화면 업데이트
            // 메시지를 검색 결과 항목수로 업데이트한다.
            sb.append(" ").append(results.size());
            // 검색 결과 레이아웃을 보여준다.
            resultsRecyclerView.setVisibility(View.VISIBLE);
            searchResultsText.setText(sb.toString());
        }
    }

    /**
     * Runs once per prediction. With three predictions where one fetch fails, the counter goes 1,
     * 2, 3 while only two items are added; on the third call the batch is complete and those two
     * are shown. The position argument holds the fetch status and is not used.
     */
    private void onPlaceFetched(int totalCount, int progressId, int position, Object data) {
        if (data != null) {
            // 검색 결과 목록에 추가
            addSearchItem(new SearchItem((Place) data, false));
        }
        pendingRequestCount++;
        if (pendingRequestCount != totalCount) {
            return;
        }
        // 필수. 첫번째 항목을 선택상태로 바꿔준다.
        List<SearchItem> items = getSearchItems();
        if (items != null && !items.isEmpty()) {
            getSearchItem(0).setSelected(true);
        }
        // 검색 결과 목록을 화면에 표시한다.
        postShowResults(getSearchItems());
        // The progress indicator stays up until the last fetch of the batch answers.
        hideProgress(progressId);
    }

    private void onPredictionsFound(int progressId, List field, FindAutocompletePredictionsResponse response) {
        List<AutocompletePrediction> predictions = response.getAutocompletePredictions();
        final int totalCount = predictions.size();
        // When nothing is found, the earlier results stay in searchItems because the list is
        // cleared only after this check.
        if (totalCount <= 0) {
            showToast(getString(R.string.msg_not_found_search_result));
            hideProgress(progressId);
            return;
        }
        // 기존 목록을 제거한다.
        clearSearchItems();
        pendingRequestCount = 0;
        // Each batch captures its own number. If a new search starts while fetches of an older
        // batch are still running, their callbacks see a newer searchGeneration and neither add
        // items nor touch the counter.
        final int generation = ++searchGeneration;
        for (AutocompletePrediction p : predictions) {
            fetchPlaceDetails(p.getPlaceId(), field, (position, data) -> {
                if (generation == searchGeneration) {
                    onPlaceFetched(totalCount, progressId, position, data);
                }
            });
        }
    }

    private void onPredictionsFailed(int progressId, Exception e) {
        // Resetting the query lets the same text be sent again.
        clearLastQuery();
        showToast(getString(R.string.msg_not_found_search_result));
        hideProgress(progressId);
    }

    // 전달받은 결과 목록을 화면에 표시한다.
    private void postShowResults(List<SearchItem> results) {
        // Showing results touches views, so it goes through the main-thread executor.
        AppExecutors.getInstance().getMainThreadExecutor().execute(() -> showSearchResults(results));
    }


    // 입력된 쿼리를 이용해 구글의 장소 검색을 수행한다.
    private void search(View v, String query) {
        // A repeated query re-shows the current list; lastQuery is set only once a request is made
        // and is reset when the search fails, so such a search can be retried.
        if (lastQuery.equals(query)) {
            postShowResults(searchItems);
            return;
        }
        // 현재 화면에 표시된 소프트 키보드를 닫는다.
        SoftKeyboard.close(v);
        // Without the map fragment or a camera position the method returns without a request and
        // without touching lastQuery, so the same text can be tried again later.
        BaseFragmentV2 fragment = findFragmentByTag("maps");
        if (fragment == null || !(fragment instanceof MapsFragment)) {
            return;
        }
        // 카메라 중심점이 없으면, 검색할 수 없다.
        if (((MapsFragment) fragment).getCameraPosition() == null) {
            return;
        }
        // The untrimmed text is stored while the request uses the trimmed text, so "cafe " after
        // "cafe" counts as a new query and is sent again.
        lastQuery = query;
        // progress를 보여준다.
        final int progressId = showProgress();
        AutocompleteSessionToken token = AutocompleteSessionToken.newInstance();
        // Create a new request using the session token and the query.
        FindAutocompletePredictionsRequest predictionsRequest = FindAutocompletePredictionsRequest.builder()
                .setTypesFilter(Arrays.asList(TypeFilter.ESTABLISHMENT.toString()))
                .setQuery(query.trim())
                .setSessionToken(token)
                .build();
        // These fields cover what later code reads from each Place: the location for the camera
        // and the returned center, and the formatted address for the returned address.
        List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.DISPLAY_NAME, Place.Field.LOCATION, Place.Field.FORMATTED_ADDRESS);
        Task<FindAutocompletePredictionsResponse> task = placesClient.findAutocompletePredictions(predictionsRequest);
        task.addOnSuccessListener((response) -> onPredictionsFound(progressId, placeFields, response))
                .addOnFailureListener((exception) -> onPredictionsFailed(progressId, exception));
    }

    // 선택된 검색항목인 위치의 검색 항목의 선택 상태를 변경한다.
    // 리스트에 표시한다.
    private void selectSearchItem(int position) {
        // Exactly the item at position becomes selected; a position outside the list leaves every
        // item unselected. The adapter is then given the same list again to redraw the flags.
        int count = searchItems != null ? searchItems.size() : 0;
        for (int i = 0; i < count; i++) {
            SearchItem item = searchItems.get(i);
            if (item != null) {
                item.setSelected(i == position);
            }
        }
        if (placeSearchAdapter != null) {
            placeSearchAdapter.setItems(searchItems);
        }
    }

    /**
     * Builds the caller's result. An Address or a Place supplies the center as
     * "latitude,longitude" and the address passed through Utils.getPlaceAddress. Any other data
     * leaves both as empty strings, which are still put in the result. The POI is added only when
     * both data and selectedPoi are non-null, and "_id" only when id is not empty. The activity
     * then finishes with RESULT_OK.
     */
    @Override
    public void onAttachPosition(String id, Object data, Poi selectedPoi) {
        Intent result = new Intent();
        String center = "";
        String addr = "";
        POI selected = null;
        if (data != null) {
            if (data instanceof Address) {
                Address address = ((Address)data);
                center = address.getLatitude() + "," + address.getLongitude();
                String tmp = address.getAddressLine(0);
                addr = Utils.getPlaceAddress(tmp);
            } else if (data instanceof Place) {
                Place place = (Place)data;
                center = place.getLocation().latitude + "," + place.getLocation().longitude;
                String tmp = place.getFormattedAddress();
                addr = Utils.getPlaceAddress(tmp);
            }
            if (selectedPoi != null) {
                selected = new POI(selectedPoi.a1, selectedPoi.a2, selectedPoi.a3, "", selectedPoi.poi, selectedPoi.lat, selectedPoi.lng);
            }
        }
        if (!Utils.isEmpty(id)) {
            result.putExtra("_id", id);
        }
        result.putExtra("center", center);
        result.putExtra("address", addr);
        if (selected != null) {
            result.putExtra("poi", selected);
        }
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    public void setSelected(int position) {

    }


    /***********************************************************************************************
     Override onCreate()
     **********************************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be chosen before super.onCreate and the layout inflation for the views
        // to pick it up.
        setTheme(isB2C() ? R.style.MapsTheme : R.style.MapsTheme_B2B);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        initViews(getIntent().getBundleExtra("data"));
        // Places is initialized with the app key only after the views exist; search uses
        // placesClient directly, so it relies on this having run.
        Places.initializeWithNewPlacesApiEnabled(getApplicationContext(), getString(R.string.google_maps_key));
        placesClient = Places.createClient(this);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /***********************************************************************************************
     Override onSaveInstanceState()
     **********************************************************************************************/
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /***********************************************************************************************
     Override onDestroy()
     **********************************************************************************************/
    @Override
    protected void onDestroy() {
        Debug.trace("####### MapsActivity onDestroy {");
        // After this, late callbacks find a null list and are dropped by the helpers' null checks.
        editTextViewBuilder = null;
        if (searchItems != null)
            searchItems.clear();
        searchItems = null;
        super.onDestroy();
        Debug.trace("####### MapsActivity onDestroy }");
    }

    /***********************************************************************************************
     Override onPause()
     **********************************************************************************************/
    @Override
    protected void onPause() {
        super.onPause();
        // The text listener is detached while paused and attached again in onResume.
        if(editTextViewBuilder != null)
            editTextViewBuilder.removeTextChangedListener();
    }

    /***********************************************************************************************
     Override onResume()
     **********************************************************************************************/
    @Override
    protected void onResume() {
        super.onResume();
        setTitle(getString(R.string.label_map));
        if(editTextViewBuilder != null) {
            editTextViewBuilder.addTextChangedListener();
            // After the text listener is re-attached, the current text is written back through the
            // builder.
            editTextViewBuilder.setText(editTextViewBuilder.getText());
        }
    }

    /***********************************************************************************************
     Override onStop()
     **********************************************************************************************/
    @Override
    protected void onStop() {
        super.onStop();
    }

}
