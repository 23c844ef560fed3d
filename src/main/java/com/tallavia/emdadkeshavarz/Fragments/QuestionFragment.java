/*
 * Shows a paged feed of questions, switching between everyone's questions and the user's own with
 * a two-button radio group, and filtering by the search bar that MainActivity shares. The params
 * field holds the request parameters: the Skip page number, optional search text and an optional
 * ApplicantId. resetList, search, swipe-to-refresh and the tab listener rewrite params and call
 * loadQuestions, which sends them through Retrofit as an RxJava Observable and adds results
 * through the adapter. Near the end of the list, the scroll listener triggers the load-more
 * listener, which adds a null loading row and asks for the next page.
 */
package com.tallavia.emdadkeshavarz.Fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.tallavia.emdadkeshavarz.Activities.MainActivity;
import com.tallavia.emdadkeshavarz.Application;
import com.tallavia.emdadkeshavarz.Interfaces.ApiInterface;
import com.tallavia.emdadkeshavarz.Interfaces.OnLoadMoreListener;
import com.tallavia.emdadkeshavarz.Models.QuestionFeedItem;
import com.tallavia.emdadkeshavarz.R;
import com.tallavia.emdadkeshavarz.adapter.QuestionFeedAdapter;
import com.tallavia.emdadkeshavarz.di.AppUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import retrofit2.Retrofit;

public class QuestionFragment extends CoreFragment {

    @Inject
    Retrofit retrofit;

    private LinearLayoutManager layoutManager;

    private QuestionFeedAdapter adapter;
    private List<QuestionFeedItem> questions = new ArrayList<>();
    private Map<String, String> params = new HashMap<>();
    public static RecyclerView recyclerView;


    private boolean isLoading;
    /**
     * Page number sent as Skip, not an item offset: it starts at 0 and goes up by one per page.
     */
    private int skip;
    /**
     * Counts failed requests in a row; reset to 0 by a response or when retrying stops.
     */
    private int attempts;

    private int totalItemCount = 0, lastVisiblePosition = 0;
    /**
     * With 1, the next page is asked for once the last item is on screen. For example, 20 items
     * give a count of 20, and a last visible position of 19 makes 20 <= 19 + 1 true.
     */
    private int visibleThreshold = 1;

    private OnLoadMoreListener loadMoreListener;

    private View rootView = null;
    private SwipeRefreshLayout swipeRefreshLayout;

    private SkeletonScreen skeletonScreen;
    /**
     * Static, so the chosen tab outlives this fragment instance. It starts on the one-way tab and
     * is set by the group's listener.
     */
    public static int wayId = R.id.rd_one_way;
    private RadioGroup wayGroup;
    private RadioButton oneWayButton, twoWayButton;

    /**
     * Drops every parameter, including the search text and ApplicantId, and empties the list
     * behind a skeleton; callers add back what they need before loading.
     */
    private void resetList() {
        createSkeleton();
        skip = 0;
        params.clear();
        params.put(getString(R.string.Skip), String.valueOf(skip));
        questions.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Each call binds a new shimmering placeholder of four skeleton rows over the list and keeps
     * it in skeletonScreen, which onSuccess and onError hide.
     */
    private void createSkeleton() {
        skeletonScreen = Skeleton.bind(recyclerView)
                .adapter(adapter)
                .color(R.color.skelton)
                .shimmer(true)
                .angle(20)
                .frozen(false)
                .duration(1200)
                .count(4)
                .load(R.layout.item_question_skelton)
                .show();

    }

    /**
     * Starts again from page 0 with only Skip and the search text in params, and the user's id
     * while their own questions are shown.
     */
    private void search() {
        hideKeyboard();
        createSkeleton();
        params.clear();
        questions.clear();
        adapter.notifyDataSetChanged();
        createSkeleton();
        skip = 0;
        params.put(getString(R.string.Skip), String.valueOf(skip));
        // The search text is sent under a literal key, not a string resource like the other
        // parameters.
        params.put("SearchContent", MainActivity.searchEditText.getText().toString().trim());
        if (adapter.isMyQuestion.equals("true"))
            params.put(getString(R.string.ApplicantId), Application.preferences.getString(getString(R.string.UserId), ""));
        loadQuestions();
    }

    private void loadQuestions() {
        // The request is built on the io thread, so it gets its own copy of the parameters, filled
        // below: a list reset on the main thread meanwhile cannot drop keys from it.
        Map<String, String> params = new HashMap<>();

        ApiInterface apiService = retrofit.create(ApiInterface.class);
        Observable source = null;
        // While isMyQuestion is "true", the user's own questions are loaded even with the one-way
        // tab selected, and the two-way button is checked to match. Checking a different button
        // fires the group's change listener, which loads them itself, so this call sends nothing.
        if (wayId == R.id.rd_one_way) {
            if (!adapter.isMyQuestion.equals("true")) {
                source = apiService.GetAllQuestion(params);
            } else {
                if (!twoWayButton.isChecked()) {
                    wayGroup.check(R.id.rd_tow_way);
                    return;
                }
                source = apiService.GetAllMYQuestion(params);
            }
        } else {
            if (!twoWayButton.isChecked()) {
                twoWayButton.setChecked(true);
                return;
            }
            source = apiService.GetAllMYQuestion(params);
        }
        params.putAll(this.params);
        // The request runs on the io scheduler, and results arrive on the main thread, where the
        // list and views are changed.
        source.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .cache()
                .doOnSubscribe(disposable -> {
                }).subscribe(new Observer() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {

            }

            @Override
            public void onError(Throwable e) {
                // Retries at once while the device is online, up to AppUtils.MAX_ATTEMPTS requests
                // in all. Then, or when offline, a page that did not come takes its loading row
                // away, so the next scroll to the end asks for it again.
                if (AppUtils.isOnline(getActivity()) && ++attempts < AppUtils.MAX_ATTEMPTS)
                    loadQuestions();
                else {
                    attempts = 0;
                    // Only a trailing null, the loading row, is taken away. skip goes back by one
                    // so the page is asked for again: a failed page 3 leaves skip at 2, and the
                    // next scroll sends 3.
                    if (questions.size() > 0 && questions.get(questions.size() - 1) == null) {
                        questions.remove(questions.size() - 1);
                        adapter.notifyItemRemoved(questions.size());
                        skip -= 1;
                    }
                    isLoading = false;
                    skeletonScreen.hide();
                    swipeRefreshLayout.setRefreshing(false);
                }

            }

            public void onSuccess(List<QuestionFeedItem> questionItems) {
                attempts = 0;
                try {
                    // Takes away the last row, which after a scroll is the null loading row. On an
                    // empty list the remove throws, and the exception is ignored.
                    questions.remove(questions.size() - 1);
                    adapter.notifyItemRemoved(questions.size());
                } catch (Exception ignored) {
                }
                // An empty page leaves isLoading set, so the scroll listener asks for no more
                // pages after it.
                if (questionItems.size() > 0) {
                    for (final QuestionFeedItem question : questionItems) {
                        adapter.addItem(question);
                    }
                    isLoading = false;
                } else {
                    // The empty message shows only when nothing at all is listed, not when a later
                    // page comes back empty.
                    if (questions.size() == 0)
                        AppUtils.getInstance().showToast(getActivity(), "موردی یافت نشد");
                }
                // Scrolls to the row already first on screen, keeping the user's place after rows
                // are added.
                layoutManager.scrollToPosition(layoutManager.findFirstVisibleItemPosition());
                skeletonScreen.hide();
                swipeRefreshLayout.setRefreshing(false);

            }

            @Override
            public void onNext(Object o) {
                // Each emitted value is cast to a list of questions and handled as one page.
                onSuccess((List) o);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.fragment_question, container, false);
            initViews();
            Application.getComponent().inject(this);

            swipeRefreshLayout = rootView.findViewById(R.id.swipeContainer);
            // Goes back to page 0 but keeps the other parameters, so a search or the own-questions
            // filter stays in force.
            swipeRefreshLayout.setOnRefreshListener(() -> {
                skip = 0;
                questions.clear();
                params.put(getString(R.string.Skip), String.valueOf(skip));
                loadQuestions();
            });

            swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);

            setOnLoadMoreListener(() -> {

                // A null entry stands for the loading row at the end of the list; the request's
                // callbacks remove it.
                questions.add(null);
                adapter.notifyItemInserted(questions.size() - 1);
                if (AppUtils.getInstance().isOnline(getActivity())) {
                    // skip is raised only when a request goes out, so it tracks the pages actually
                    // asked for.
                    skip += 1;
                    params.put(getString(R.string.Skip), String.valueOf(skip));
                    loadQuestions();
                } else {
                    // Nothing is asked for offline: the row goes, and the next scroll asks again.
                    questions.remove(questions.size() - 1);
                    adapter.notifyItemRemoved(questions.size());
                    isLoading = false;
                }
            });

            // Requests the next page once the list is scrolled close to its end.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0) {
                        totalItemCount = layoutManager.getItemCount();
                        lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                        // Paging starts only once at least 20 questions are listed and no request
                        // is pending. isLoading is set here, before the listener, and cleared by a
                        // non-empty response or by a page that did not come.
                        if (!isLoading && questions.size() > 19) {
                            if (totalItemCount <= lastVisiblePosition + visibleThreshold) {
                                isLoading = true;
                                if (loadMoreListener != null)
                                    loadMoreListener.onLoadMore();
                            }
                        }
                    }
                }
            });
            // Each change first shows a chained pair of one-time showcase tips, the second after
            // the first is dismissed. It then records the tab, resets the list and loads page 0
            // for that tab.
            wayGroup.setOnCheckedChangeListener((group, checkedId) -> {
                new me.toptas.fancyshowcase.FancyShowCaseView.Builder(getActivity()).focusOn(oneWayButton).showOnce("id7").enableAutoTextPosition().backgroundColor(Color.parseColor("#DC048b7e")).title("در این قسمت لیست پرسش های کشاورزان قابل مشاهده است.با استفاده از آیکون ذره بین بالای صفحه می توانید در بین سوالات جستجو کنید").dismissListener(new me.toptas.fancyshowcase.listener.DismissListener() {
                    @Override
                    public void onDismiss(String id) {
                        new me.toptas.fancyshowcase.FancyShowCaseView.Builder(getActivity()).focusOn(twoWayButton).enableAutoTextPosition().showOnce("id8").backgroundColor(Color.parseColor("#DC048b7e")).title("در این قسمت لیست پرسش های خودتان قابل مشاهده است.با استفاده از آیکون ذره بین بالای صفحه می توانید در بین سوالات خود جستجو کنید").build().show();
                    }

                    @Override
                    public void onSkipped(String id) {

                    }
                }).build().show();

                wayId = checkedId;
                resetList();
                if (checkedId == R.id.rd_one_way) {
                    // An empty isMyQuestion makes loadQuestions ask for all questions.
                    adapter.isMyQuestion = "";
                    oneWayButton.setBackgroundResource(R.drawable.style_login_textview);
                    twoWayButton.setBackgroundResource(R.drawable.style_login_edittext);
                    loadQuestions();
                    oneWayButton.setTextColor(Color.WHITE);
                    twoWayButton.setTextColor(Color.parseColor("#128a7e"));
                } else {
                    adapter.isMyQuestion = "true";
                    // resetList cleared ApplicantId, so it is added back before loading the user's
                    // own questions.
                    params.put(getString(R.string.ApplicantId), Application.preferences.getString(getString(R.string.UserId), ""));
                    loadQuestions();
                    oneWayButton.setBackgroundResource(R.drawable.style_login_edittext2);
                    twoWayButton.setBackgroundResource(R.drawable.style_login_textview2);
                    oneWayButton.setTextColor(Color.parseColor("#128a7e"));
                    twoWayButton.setTextColor(Color.WHITE);


                }
            });
            // The first load asks for page 0 with no other parameters.
            createSkeleton();
            params.put(getString(R.string.Skip), String.valueOf(skip));
            loadQuestions();

        }
        // Runs on every later call, so coming back with the two-way tab selected reloads the
        // user's questions from page 0. On the first, the load above checks the two-way button,
        // whose listener loads them.
        else if (wayId == R.id.rd_tow_way) {
            resetList();
            adapter.isMyQuestion = "true";
            params.put(getString(R.string.ApplicantId), Application.preferences.getString(getString(R.string.UserId), ""));
            loadQuestions();
        }

        return rootView;
    }

    /**
     * The listener is run by the scroll listener once the end is near; onCreateView sets it to add
     * the loading row and request the next page.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        loadMoreListener = onLoadMoreListener;
    }

    public void switchToTwoWay(Context context) throws Exception {
        // Leaves wayId as it is. Unless the two-way button is checked already, its list being the
        // user's own, loadQuestions checks it because isMyQuestion is "true", and the group's
        // listener loads them from page 0.
        adapter.isMyQuestion = "true";
        params.put(getString(R.string.ApplicantId), Application.preferences.getString(getString(R.string.UserId), ""));
        if (!twoWayButton.isChecked())
            loadQuestions();
        // The button styles are set directly here, matching those the group's listener sets for
        // the two-way tab.
        oneWayButton.setBackgroundResource(R.drawable.style_login_edittext2);
        twoWayButton.setBackgroundResource(R.drawable.style_login_textview2);
        oneWayButton.setTextColor(Color.parseColor("#128a7e"));
        twoWayButton.setTextColor(Color.WHITE);
    }

    /**
     * Must run before the listeners in onCreateView, which use the group, the buttons, the list
     * and its adapter. The adapter is given the questions list itself, so its additions and the
     * direct edits in this class act on the same list.
     */
    public void initViews() {
        wayGroup = rootView.findViewById(R.id.rg_way);
        oneWayButton = rootView.findViewById(R.id.rd_one_way);
        twoWayButton = rootView.findViewById(R.id.rd_tow_way);
        AppUtils.getInstance().setupView(rootView.findViewById(R.id.rl), Application.typeface);
        recyclerView = rootView.findViewById(R.id.rv_question);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new QuestionFeedAdapter(getActivity(), questions);
        recyclerView.setAdapter(adapter);
    }

    // Wires the shared search bar to this list whenever the page becomes visible.
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible) {
            // Clears text left over from another page, so a search here starts empty.
            MainActivity.searchEditText.setText("");
            // The shared button and keyboard action are rebound to this fragment's search each
            // time it is shown.
            MainActivity.searchButton.setOnClickListener(view -> {
                search();
            });
            MainActivity.searchEditText.setOnEditorActionListener((v, actionId, event) -> {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            });
        }
    }


}
