/*
 * Shows one category's pictures as a vertical list that loads pages of 20 from the server as the
 * user scrolls. onCreateView resets the list and asks for the first page, and the scroll listener
 * asks for more when the end of the list nears. PictureListResponseHandler parses each JSON page,
 * appends it, mirrors the list into the application object, and refreshes the adapter and the
 * empty-list text. The loadAllowed flag is shared by both paths: loadPictures closes it before
 * each request, and the handler reopens it only after a full page or a failed request. A tap on a
 * row passes that picture, as JSON, to the hosting PictureActivity.
 */
package com.valratro.fivexdesigns.picture;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.PictureData;
import com.android.objects.PictureDataList;
import com.valratro.fivexdesigns.MyApplication;
import com.valratro.fivexdesigns.PictureActivity;
import com.valratro.fivexdesigns.adapter.PictureAdapter;
import com.valratro.fivexdesigns.urls.ImageUrls;
import com.valratro.fivexdesigns.dialog.DialogHelper;
import com.valratro.fivexdesigns.drawable.LoadingSpinnerDrawable;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valratro.fivexdesigns.util.AppUtils;
import com.valratro.fivexdesigns.util.AppUtils2;
import com.valratro.fivexdesigns.util.ErrorLogger;
import com.valratro.fivexdesigns.util.RecyclerViewHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Objects;

public class PictureListFragment extends Fragment {

    private PictureDataList pictureDataList;
    private ImageLoader imageLoader;
    /**
     * responseText keeps the body of the latest reply. categoryId is set once in onCreate and sent
     * with every page request.
     */
    private String responseText, categoryId;
    private Type listType;
    private RecyclerView recyclerView;
    private PictureAdapter pictureAdapter;
    private ArrayList<PictureData> pictures;
    /**
     * True only when another page may be requested. It is false while a request is pending, and
     * false after a short or empty page.
     */
    private boolean loadAllowed;
    /**
     * A new client is built for each request, and this field keeps the latest one so it can be
     * cancelled later.
     */
    private AsyncHttpClient httpClient;
    /**
     * Prefix for the log lines written by the response handler.
     */
    private String tag = PictureListFragment.class.getSimpleName();
    private Dialog progressDialog;
    public DialogHelper dialogHelper = new DialogHelper();
    private TextView txtNoPicture;

    /**
     * Starts with an empty list and the gate closed. The first request, from onCreateView, calls
     * loadPictures directly, so the closed gate does not block it.
     */
    public PictureListFragment() {
        pictures = new ArrayList<>();
        loadAllowed = false;

    }

    public static String getFragmentName() {
        return "PictureListFragment";
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            RecyclerViewHelper recyclerViewHelper = RecyclerViewHelper.from(recyclerView);

            int visibleItemCount = recyclerView.getChildCount();
            int totalItemCount = recyclerViewHelper.getItemCount();
            int first =
                    recyclerViewHelper.getFirstVisiblePosition();

            // Request the next page once the last five items come into view
            boolean ended = first + visibleItemCount >= totalItemCount - 5;
            // For example, with 30 items, the first visible at 22 and 4 on screen, 26 >= 25 and a
            // load starts; with the first at 20, 24 < 25 and nothing happens. onScrolled fires
            // many times while the user scrolls, so the gate check is what limits this to one
            // request per page.
            if (ended) {
                if (PictureListFragment.this.isLoadAllowed()) {

                    loadPictures();
                }
            }

        }
    };

    /**
     * Shows the "no picture" text only when the list is null or empty and hides it otherwise. It
     * always ends by handing the whole list to the adapter, so the response handler uses it as the
     * refresh step after changing pictures.
     */
    private void updatePlaceholder() {
        if (pictures != null && pictures.size() > 0) {
            if (txtNoPicture.getVisibility() == View.VISIBLE) {
                txtNoPicture.setVisibility(View.GONE);
            }

        } else {
            if (txtNoPicture.getVisibility() == View.GONE) {
                txtNoPicture.setVisibility(View.VISIBLE);
            }

        }

        pictureAdapter.setItems(pictures);
    }


    /**
     * Asks for the next page. The offset is the adapter's current item count and the size is 20,
     * so with 40 items shown the request starts at item 40. Without a network it shows an alert
     * and leaves the gate unchanged. Any exception is logged, not thrown.
     */
    private void loadPictures() {
        try {
            if (AppUtils2.isNetworkAvailable(Objects.requireNonNull(getActivity()))) {

                RequestParams requestParams = ImageUrls.getPictureListParams(Objects.requireNonNull(getActivity()), categoryId,
                        String.valueOf(pictureAdapter.getItemCount()), String.valueOf(20));
                // Closing the gate before posting stops later scroll events from sending a second
                // request for the same offset. It also lets onSuccess accept the reply, because
                // onSuccess only parses replies that arrive while the gate is closed.
                blockLoading();
                if (httpClient != null) {
                    // Stops any earlier page request for this activity before a new client
                    // replaces it.
                    httpClient.cancelRequests(Objects.requireNonNull(getActivity()), true);
                }

                // Uses ports 80 and 443, and AppUtils2 configures the client before the post.
                httpClient = new AsyncHttpClient(false, 80, 443);
                AppUtils2.setupHttpClient(Objects.requireNonNull(getActivity()), httpClient);
                httpClient.post(Objects.requireNonNull(getActivity()), ImageUrls.getPictureListUrl(), requestParams, new PictureListResponseHandler());
            } else {
                dialogHelper.showAlert(Objects.requireNonNull(getActivity()), getString(com.hd.fivex.beauty.bikini.girls.model.wallpaper.R.string.title_connection),
                        getString(com.hd.fivex.beauty.bikini.girls.model.wallpaper.R.string.msg_connection_not_available), false);
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }


    }

    /**
     * Takes the library's shared loader. A failure is logged and leaves imageLoader null, and the
     * adapter is built with that value.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    private boolean isLoadAllowed() {
        return loadAllowed;
    }

    private void allowLoading() {
        loadAllowed = true;
    }

    private void blockLoading() {
        loadAllowed = false;
    }

    /**
     * Cancels a pending page request, closes its progress dialog, drops references and detaches
     * the adapter. Failures are only printed, so the super call always runs, even if the view was
     * never created.
     */
    @Override
    public void onDestroy() {
        try {
            if (httpClient != null) {
                httpClient.cancelRequests(getActivity(), true);
            }
            showProgress(false);
            responseText = null;
            listType = null;
            pictureDataList = null;
            pictures.clear();
            pictureAdapter.clear();
            recyclerView.removeAllViewsInLayout();
            recyclerView.setAdapter(null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }


    /**
     * Replaces the local list with whatever the application object returns, so after savePictures
     * both hold the same items. A failure is logged; depending on where it happens, the list is
     * left unchanged or empty.
     */
    private void restorePictures(final Context context) {
        try {
            MyApplication myApplication = (MyApplication) context.getApplicationContext();
            pictures.clear();
            pictures.addAll(myApplication.getPictures());
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Keeps the list in the application object, where it outlives this fragment. Errors are
     * logged.
     */
    private void savePictures(final Context context, ArrayList<PictureData> pictures) {
        try {
            MyApplication myApplication = (MyApplication) context.getApplicationContext();
            myApplication.setPictures(pictures);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Shows or hides a single modal loading dialog. It is built on the first show and reused
     * afterwards: no title, a transparent background, not cancelable by the user, the loading text
     * and a LoadingSpinnerDrawable as its spinner. The isShowing check keeps repeated calls from
     * showing it twice. Hiding calls cancel and then hide, and does nothing if the dialog was
     * never built.
     */
    private void showProgress(boolean isShow) {
        try {
            if (isShow) {
                if (progressDialog == null) {

                    progressDialog = new Dialog(Objects.requireNonNull(getActivity()));
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(com.hd.fivex.beauty.bikini.girls.model.wallpaper.R.layout.custom_dialog_progress);

                    progressDialog.setCancelable(false);

                    Window window = progressDialog.getWindow();
                    if (null != window) {
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                        TextView textView =
                                (TextView) window
                                        .findViewById(com.hd.fivex.beauty.bikini.girls.model.wallpaper.R.id.txt_message);
                        textView.setText(getString(com.hd.fivex.beauty.bikini.girls.model.wallpaper.R.string.loading));

                        ProgressBar progress = (ProgressBar)
                                window
                                        .findViewById(com.hd.fivex.beauty.bikini.girls.model.wallpaper.R.id.custom_progress);

                        progress.setIndeterminateDrawable(new LoadingSpinnerDrawable());


                    }
                }
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } else {
                if (progressDialog != null) {
                    progressDialog.cancel();
                    progressDialog.hide();
                }
            }
        } catch (Exception e) {
            try {
                ErrorLogger.logException(e);
            } catch (Exception ex) {
                ErrorLogger.logException(ex);
            }
        }
    }

    /**
     * Callbacks for one page request. onStart and onFinish show and hide the progress dialog
     * around the request, onSuccess decodes and appends the page and sets the gate, and onFailure
     * reopens the gate.
     */
    private class PictureListResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onStart() {
            super.onStart();
            showProgress(true);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            showProgress(false);
        }

        @Override
        public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
            try {
                // The body is decoded using the charset name held in a string resource.
                responseText = new String(responseBody, getString(com.hd.fivex.beauty.bikini.girls.model.wallpaper.R.string.lbl_utf8));
                // Only a non-empty reply that arrives while loadPictures has the gate closed is
                // parsed. Otherwise the gate is closed again and nothing is added.
                if (!isLoadAllowed() && responseText.length() > 0) {
                    ErrorLogger.log(tag, "response:" + responseText);
                    listType = new TypeToken<PictureDataList>() {
                    }.getType();
                    pictureDataList = new Gson().fromJson(responseText, listType);


                    // A status code other than 1, or a null parse result, closes the gate.
                    // Scrolling loads only through an open gate, so no further page is requested
                    // after that.
                    if (pictureDataList != null && pictureDataList.statuscode == 1) {
                        if (pictureDataList.pictureData != null && !pictureDataList.pictureData.isEmpty()) {
                            // New items go after the existing ones, so the next offset, taken from
                            // the adapter count after updatePlaceholder, points past this page.
                            pictures.addAll(pictureDataList.pictureData);
                            savePictures(Objects.requireNonNull(getActivity()), pictures);
                            restorePictures(Objects.requireNonNull(getActivity()));
                            // A full page of 20 means more pages may follow
                            final boolean hasMore = pictureDataList.pictureData.size() >= 20;
                            ErrorLogger.log(tag, "result:" + hasMore);
                            updatePlaceholder();


                            // For example, pages of 20, 20 and 7 leave 47 items with the gate
                            // closed after the third page, so 47 is treated as the end. The gate
                            // is set in a Runnable posted to the list, so it changes on the main
                            // thread after the work already queued there.
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!hasMore) {
                                        blockLoading();
                                    } else {
                                        allowLoading();
                                    }

                                }
                            });

                        } else {
                            // An empty page ends loading. The placeholder text appears only if
                            // nothing was loaded at all.
                            blockLoading();
                            updatePlaceholder();
                        }
                    } else {
                        blockLoading();
                    }


                } else {
                    blockLoading();
                }
            } catch (Exception ex) {
                ErrorLogger.logException(ex);
            }

        }

        @Override
        public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {
            try {
                // Logs, hides the dialog and opens the gate again, so the next scroll near the end
                // asks for the same page once more.
                ErrorLogger.log(tag, "error:" + error.getMessage());
                showProgress(false);
                allowLoading();
            } catch (Exception ex) {
                ErrorLogger.logException(ex);
            }
        }
    }

    /**
     * Serializes the tapped picture with Gson and passes the JSON to
     * PictureActivity.showPictureDetail. Null data, or a host that is not a PictureActivity, does
     * nothing. Without a network an alert is shown instead.
     */
    private PictureAdapter.PictureClickListener adapterEventListener = new PictureAdapter.PictureClickListener() {
        @Override
        public void onPictureSelected(PictureData pictureData) {
            if (AppUtils2.isNetworkAvailable(Objects.requireNonNull(getActivity()))) {
                if (pictureData != null) {
                    String data = new Gson().toJson(pictureData);

                    if (Objects.requireNonNull(getActivity()) instanceof PictureActivity) {
                        ((PictureActivity) Objects.requireNonNull(getActivity())).showPictureDetail(data);
                    }

                }


            } else {
                dialogHelper.showAlert(Objects.requireNonNull(getActivity()), getString(com.hd.fivex.beauty.bikini.girls.model.wallpaper.R.string.title_connection),
                        getString(com.hd.fivex.beauty.bikini.girls.model.wallpaper.R.string.msg_connection_not_available), false);
            }
        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "category_id" argument wins whenever its key is present; otherwise the id comes from
        // AppUtils for the host activity.
        if (getArguments() != null && getArguments().containsKey(("category_id"))) {
            categoryId = getArguments().getString("category_id");
        } else {
            categoryId = AppUtils.getCategoryId(Objects.requireNonNull(getActivity()));
        }


    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View parentView = inflater.inflate(com.hd.fivex.beauty.bikini.girls.model.wallpaper.R.layout.fragment_picture_list, container, false);

        initImageLoader();
        recyclerView = (RecyclerView) parentView.findViewById(com.hd.fivex.beauty.bikini.girls.model.wallpaper.R.id.list_picture);

        recyclerView.setLayoutManager(new LinearLayoutManager(Objects.requireNonNull(getActivity()), LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addOnScrollListener(scrollListener);
        pictureAdapter = new PictureAdapter(imageLoader);
        recyclerView.setAdapter(pictureAdapter);
        recyclerView.setHasFixedSize(true);
        pictureAdapter.setListener(adapterEventListener);


        txtNoPicture = (TextView) parentView.findViewById(com.hd.fivex.beauty.bikini.girls.model.wallpaper.R.id.txt_no_picture_list);
        txtNoPicture.setVisibility(View.GONE);


        // Every new view starts from an empty list: the empty list is stored in the application
        // object, read back, and then the first page is requested. This is also why the
        // placeholder starts hidden and appears only after an empty reply.
        try {
            pictures.clear();
            savePictures(Objects.requireNonNull(getActivity()), pictures);
            restorePictures(Objects.requireNonNull(getActivity()));
            loadPictures();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return parentView;

    }


}
