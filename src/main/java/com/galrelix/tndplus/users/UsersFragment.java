/*
 * Lists users in a RecyclerView, fetched from the user/list endpoint with the stored login token,
 * and filters them as the keyword field changes. onViewCreated sets up the list and starts
 * loadData. A reply either fills the list through showUsers or, when it has an "error" key, shows
 * a warning whose button clears the stored user and opens the login screen. A loading dialog is
 * kept in progressDialog from request to reply, and views are found through a cache that
 * onDestroyView clears.
 */
package com.galrelix.tndplus.users;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.a.b.e_2;
import com.a.f.g;
import com.zennorel.dialog.LoadingDialog;
import com.zennorel.dialog.MessageDialog;
import com.galrelix.tndplus.R;
import com.galrelix.tndplus.auth.Auth;
import com.galrelix.tndplus.auth.LoginActivity;
import com.galrelix.tndplus.auth.model.User;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UsersFragment extends Fragment {
    /**
     * This single list is reused across reloads: showUsers clears it and refills it before handing
     * it to a new adapter.
     */
    private ArrayList<User> users = new ArrayList<User>();
    private UserListAdapter adapter;
    /**
     * Replaced on each loadData call and dismissed by both reply callbacks; it is left null when
     * the fragment has no context.
     */
    public Dialog progressDialog;
    private HashMap _$_findViewCache;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_users, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView users_rv = (RecyclerView) _$_findCachedViewById(R.id.users_rv);
        users_rv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // The key "rh" selects the reply handling in loadData; with any other key, a reply only
        // closes the loading dialog.
        loadData("user/list", "rh");
        ((EditText) _$_findCachedViewById(R.id.keyword)).addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter stays null until the first successful reply, so text typed before
                // then filters nothing.
                if (getAdapter() != null) {
                    UserListAdapter adapter = getAdapter();
                    if (adapter != null) {
                        // Concatenating with "" turns the CharSequence into the String the filter
                        // takes.
                        adapter.filter("" + s);
                    }
                }
            }
        });
    }

    public final void loadData(String url, final String key) {
        Context context = getContext();

        Dialog progress;
        if (context != null) {
            // A loading dialog is shown only when the fragment is attached and has a context.
            progress = new LoadingDialog(context)
                    .setCircleColor(ContextCompat.getColor(context, R.color.primary))
                    .setTitle("Getting Data...")
                    .show();
        } else {
            progress = null;
        }

        this.progressDialog = progress;
        // The path is appended to the base address, so "user/list" becomes ".../api/user/list".
        com.a.b.a_2.a_3 request = com.a.a_2.a("https://service.example/api/" + url);
        String token;
        // The token is null when no user is stored.
        User currentUser = Auth.store.getUser();
        if (currentUser != null) {
            token = currentUser.getToken();
        } else {
            token = null;
        }

        request.a("token", token)
                .a(e_2.HIGH)
                .a()
                .a(new g() {
                    @Override
                    public void a(JSONObject response) {
                        // The dialog is closed before any other check, so it goes away even when
                        // the screen has already been left.
                        getProgressDialog().dismiss();
                        // The screen was left before the reply came: nothing to show it on
                        if (UsersFragment.this.getView() == null) return;
                        if (key.equals("rh")) {
                            // Success is judged by whether an "error" key is present, whatever its
                            // value; the rows come from the "users" array.
                            if (!response.has("error")) {
                                UsersFragment.this.showUsers(response.optJSONArray("users"));
                            } else {
                                Context dialogContext = UsersFragment.this.getContext();
                                if (dialogContext != null) {
                                    new MessageDialog(dialogContext)
                                            .setCircleColor(ContextCompat.getColor(dialogContext, R.color.color_deep_orange))
                                            .setIcon(R.drawable.ic_warning)
                                            .setTitle("Warning...!")
                                            .setPositiveButton("Ok", new View.OnClickListener() {
                                                @Override
                                                public final void onClick(View view) {
                                                    // The stored user is cleared before the login screen
                                                    // opens, so that screen starts with no one signed
                                                    // in.
                                                    Auth.store.clearUser();
                                                    Context loginContext = UsersFragment.this.getContext();
                                                    // Opens the login screen after logging out
                                                    UsersFragment.this.startActivity(loginContext != null
                                                            ? new Intent(loginContext, LoginActivity.class)
                                                            : null);
                                                }
                                            })
                                            .setMessage(response.optString("message"))
                                            .show();
                                }
                            }
                        }
                    }

                    @Override
                    public void a(com.a.d.a_2 anError) {
                        // A failed request only closes the dialog; the list keeps whatever it
                        // showed before.
                        getProgressDialog().dismiss();
                    }
                });
    }

    public final void showUsers(JSONArray data) {
        // A reload replaces the list, it does not add to it
        this.users.clear();
        int i = 0;
        // j is the last index. An empty array gives j = -1, so the loop is skipped and the list
        // stays empty. With three elements, i runs 0, 1, 2 and the loop stops when i equals j at
        // 2.
        int j = data.length() - 1;

        if (0 <= j) {
            do {
                // Each element is turned back into JSON text and parsed by Gson into a User.
                String userJson = "" + data.optJSONObject(i);
                this.users.add(new Gson().fromJson(userJson, User.class));
                if (i == j) {
                    break;
                }

                ++i;
            } while (true);
        }

        ArrayList<User> userList = this.users;
        FragmentManager childFragmentManager = this.getChildFragmentManager();
        // Each reload builds a new adapter, so any filter applied to the old one is dropped.
        this.adapter = new UserListAdapter(userList, childFragmentManager);
        RecyclerView usersRv = (RecyclerView) this._$_findCachedViewById(R.id.users_rv);
        usersRv.setAdapter(this.adapter);
        UserListAdapter currentAdapter = this.adapter;
        if (currentAdapter != null) {
            // Tells the adapter to redraw all rows from the refilled list.
            currentAdapter.notifyDataSetChanged();
        }
    }

    public final Dialog getProgressDialog() {
        return this.progressDialog;
    }

    public final UserListAdapter getAdapter() {
        return this.adapter;
    }

    /**
     * This lookup works like RechargesFragment's: results are cached by id, a null result is
     * searched for again on the next call, and it returns null when there is no view.
     */
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            View rootView = this.getView();
            if (rootView == null) {
                return null;
            }

            view = rootView.findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }

        return view;
    }

    public void _$_clearFindViewByIdCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the cache here keeps views of the destroyed layout from being returned after
        // the view is recreated.
        this._$_clearFindViewByIdCache();
    }
}
