/*
 * Shows a two-column grid of categories fetched for the parent id passed in the arguments.
 * onCreate reads the id; onCreateView builds the grid and adapter, wires taps to the hosting
 * PictureActivity and starts the POST request. The reply is parsed with Gson and handed to the
 * adapter. The request is tied to the activity context so onDestroy can cancel it, and without a
 * network an alert takes the place of both the request and tap handling.
 */
package com.valratro.fivexdesigns.picture;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.MetaDataCategory;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valratro.fivexdesigns.PictureActivity;
import com.valratro.fivexdesigns.adapter.PictureCategoryAdapter;
import com.valratro.fivexdesigns.dialog.DialogHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valratro.fivexdesigns.urls.ImageUrls;
import com.valratro.fivexdesigns.util.AppUtils2;
import com.valratro.fivexdesigns.util.ErrorLogger;
import com.hd.fivex.beauty.bikini.girls.model.wallpaper.R;

import cz.msebera.android.httpclient.Header;

import java.util.Objects;

/**
 * Two-column grid of the categories under "parent_id", asked from the backend. A tap acts as on
 * the main category screen.
 */
public class SubCategoryFragment extends Fragment {
    /**
     * Separate from the activity's helper, so alerts raised here are tracked only in this
     * fragment's list.
     */
    public DialogHelper dialogHelper = new DialogHelper();
    private String tag = SubCategoryFragment.class.getSimpleName();
    /**
     * Null when there are no arguments or no "parent_id" key; it is passed on to the request
     * parameters as it is.
     */
    private String parentId;
    /**
     * Kept so onDestroy can cancel the request; it stays null when the network check stopped the
     * load.
     */
    private AsyncHttpClient httpClient;
    /**
     * Made anew in every onCreateView, so each new view gets a fresh adapter and a fresh request.
     */
    private PictureCategoryAdapter categoryAdapter;

    /**
     * Fixed name that callers can use as the fragment and back-stack tag.
     */
    public static String getFragmentName() {
        return "SubCategoryFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            parentId = getArguments().getString("parent_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.fragment_picture_main_category, container, false);
        RecyclerView categoryList = parentView.findViewById(R.id.list_picture_main_category);
        categoryList.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        categoryList.setItemAnimator(new DefaultItemAnimator());
        // requireNonNull throws if the fragment is not attached to an activity at this point.
        categoryAdapter = new PictureCategoryAdapter(Objects.requireNonNull(getActivity()), ImageLoader.getInstance());
        categoryList.setAdapter(categoryAdapter);
        categoryAdapter.setListener(pictureCategoryData -> {
            // The network is checked on every tap, before the host is asked to navigate.
            if (!AppUtils2.isNetworkAvailable(Objects.requireNonNull(getActivity()))) {
                showConnectionAlert();
            } else if (pictureCategoryData != null && getActivity() instanceof PictureActivity) {
                // Follows the flag as it is: true calls showCategory and false calls
                // showSubCategory, both with the same category_id.
                if (pictureCategoryData.is_parent_id) {
                    ((PictureActivity) getActivity()).showCategory(pictureCategoryData.category_id);
                } else {
                    ((PictureActivity) getActivity()).showSubCategory(pictureCategoryData.category_id);
                }
            }
        });
        // Runs every time the view is created, so coming back from the back stack requests the
        // list again.
        loadCategories();
        return parentView;
    }

    private void loadCategories() {
        if (!AppUtils2.isNetworkAvailable(Objects.requireNonNull(getActivity()))) {
            showConnectionAlert();
            return;
        }
        // false leaves the library's NoHttpResponseException workaround off; 80 and 443 are the
        // standard HTTP and HTTPS ports.
        httpClient = new AsyncHttpClient(false, 80, 443);
        AppUtils2.setupHttpClient(getActivity(), httpClient);
        // Passing the activity as context groups the request, so cancelRequests in onDestroy can
        // find it.
        httpClient.post(getActivity(), ImageUrls.getSubCategoryUrl(),
                ImageUrls.getSubCategoryParams(getActivity(), parentId), new AsyncHttpResponseHandler() {
                    // The handler is created on the main thread, so its callbacks arrive there and
                    // may update the adapter directly.
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            // The body is decoded with a charset name held in a string resource
                            // before Gson parses it.
                            MetaDataCategory categories = new Gson().fromJson(
                                    new String(responseBody, getString(R.string.lbl_utf8)), MetaDataCategory.class);
                            // Gson returns null for an empty body, and the list is null when the
                            // JSON has no pictureCategoryDataArrayList key; in both cases the grid
                            // stays as it was.
                            if (categories != null && categories.pictureCategoryDataArrayList != null) {
                                // setItems receives the whole parsed list for this parent.
                                categoryAdapter.setItems(categories.pictureCategoryDataArrayList);
                            }
                        } catch (Exception e) {
                            // Decoding and parsing errors are only logged; no alert is shown.
                            ErrorLogger.logException(e);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // HTTP failures are only logged; the grid stays empty and no retry is
                        // made.
                        ErrorLogger.log(tag, "error:" + error.getMessage());
                    }
                });
    }

    private void showConnectionAlert() {
        // The last argument, false, leaves out the network-settings button.
        dialogHelper.showAlert(Objects.requireNonNull(getActivity()), getString(R.string.title_connection),
                getString(R.string.msg_connection_not_available), false);
    }

    @Override
    public void onDestroy() {
        if (httpClient != null) {
            // true also interrupts requests that are already running.
            httpClient.cancelRequests(getActivity(), true);
        }
        super.onDestroy();
    }
}
