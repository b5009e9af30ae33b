/*
 * Shows the picture categories in a two-column grid built from JSON stored in preferences under
 * "meta_data"; this fragment makes no network request of its own. A tap sends the category id to
 * the hosting PictureActivity, which opens a category view for parent entries and a sub-category
 * view for all others. Without a network an alert is shown instead. onDestroy drops the parsed
 * data and detaches the adapter.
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
import com.android.objects.PictureCategoryData;
import com.valratro.fivexdesigns.PictureActivity;
import com.valratro.fivexdesigns.adapter.PictureCategoryAdapter;
import com.valratro.fivexdesigns.dialog.DialogHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valratro.fivexdesigns.util.AppUtils2;
import com.valratro.fivexdesigns.util.ErrorLogger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Objects;

public class PictureMainCategoryFragment extends Fragment {
    public DialogHelper dialogHelper = new DialogHelper();
    private MetaDataCategory metaData;
    private ImageLoader imageLoader;
    private RecyclerView categoryList;
    private PictureCategoryAdapter categoryAdapter;
    private ArrayList<PictureCategoryData> categories;
    private Type metaDataType;
    private String metaDataJson;

    public PictureMainCategoryFragment() {
        categories = new ArrayList<>();
    }

    public static String getFragmentName() {
        return "PictureMainCategoryFragment";
    }

    private void initImageLoader() {
        try {

            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Rebuilds categories from the stored JSON on each call. A missing or empty string, a null
     * parse result or an empty category array all leave the list empty. An exception from Gson is
     * not caught here and reaches onCreateView.
     */
    private void loadCategories() {
        categories.clear();
        metaDataJson = AppUtils2.getPrefString(Objects.requireNonNull(getActivity()), "meta_data", "");
        if (metaDataJson != null && metaDataJson.length() > 0) {
            metaDataType = new TypeToken<MetaDataCategory>() {
            }.getType();
            metaData = new Gson().fromJson(metaDataJson, metaDataType);
            if (metaData != null && metaData.pictureCategoryDataArrayList != null && !metaData.pictureCategoryDataArrayList.isEmpty()) {
                categories.addAll(metaData.pictureCategoryDataArrayList);
            }
        }
    }

    /**
     * Drops the parsed data and detaches the adapter. Exceptions, such as those from a view that
     * was never created, are printed so that super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {
        try {
            metaDataJson = null;
            metaDataType = null;
            metaData = null;
            categories.clear();
            categoryAdapter.clear();
            categoryList.removeAllViewsInLayout();
            categoryList.setAdapter(null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View parentView = inflater.inflate(com.hd.fivex.beauty.bikini.girls.model.wallpaper.R.layout.fragment_picture_main_category, container, false);

        // Categories are read before the adapter exists and then handed to it with setItems, so
        // the grid is filled as soon as it is shown.
        loadCategories();
        initImageLoader();
        categoryList = (RecyclerView) parentView.findViewById(com.hd.fivex.beauty.bikini.girls.model.wallpaper.R.id.list_picture_main_category);

        // Two columns, so items fill the grid row by row, two per row.
        categoryList.setLayoutManager(new GridLayoutManager(Objects.requireNonNull(getActivity()), 2));
        categoryList.setItemAnimator(new DefaultItemAnimator());

        categoryAdapter = new PictureCategoryAdapter(Objects.requireNonNull(getActivity()), imageLoader);
        categoryList.setAdapter(categoryAdapter);
        categoryAdapter.setItems(categories);

        categoryAdapter.setListener(new PictureCategoryAdapter.PictureCategoryClickListener() {
            @Override
            public void onCategorySelected(PictureCategoryData pictureCategoryData) {
                if (AppUtils2.isNetworkAvailable(Objects.requireNonNull(getActivity()))) {
                    if (pictureCategoryData != null) {

                        // is_parent_id decides the target: true opens showCategory and false opens
                        // showSubCategory, both with the same category_id. Each call first checks
                        // that the host is a PictureActivity.
                        if (pictureCategoryData.is_parent_id) {
                            if (Objects.requireNonNull(getActivity()) instanceof PictureActivity) {
                                ((PictureActivity) Objects.requireNonNull(getActivity())).showCategory(pictureCategoryData.category_id);
                            }
                        } else {
                            if (Objects.requireNonNull(getActivity()) instanceof PictureActivity) {
                                ((PictureActivity) Objects.requireNonNull(getActivity())).showSubCategory(pictureCategoryData.category_id);
                            }
                        }


                    }

                } else {
                    dialogHelper.showAlert(Objects.requireNonNull(getActivity()), getString(com.hd.fivex.beauty.bikini.girls.model.wallpaper.R.string.title_connection),
                            getString(com.hd.fivex.beauty.bikini.girls.model.wallpaper.R.string.msg_connection_not_available), false);

                }
            }
        });

        return parentView;

    }
}
