package com.galrelix.tndplus.users;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.i;
import android.support.v4.app.n;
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
import com.zennorel.dialog.d_2;
import com.galrelix.tndplus.R;
import com.galrelix.tndplus.auth.Auth;
import com.galrelix.tndplus.auth.LoginActivity;
import com.galrelix.tndplus.auth.model.User;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UsersFragment extends i {
    private ArrayList<User> users = new ArrayList<User>();
    private UserListAdapter adapter;
    public Dialog progressDialog;
    private HashMap _$_findViewCache;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_users, container, false);
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        RecyclerView users_rv = (RecyclerView) _$_findCachedViewById(R.id.users_rv);
        users_rv.setLayoutManager(new LinearLayoutManager(m(), LinearLayoutManager.VERTICAL, false));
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
                if (getAdapter() != null) {
                    UserListAdapter adapter = getAdapter();
                    if (adapter != null) {
                        adapter.filter("" + s);
                    }
                }
            }
        });
    }

    public final void loadData(String url, final String key) {
        Context context = m();

        Dialog progress;
        if (context != null) {
            progress = new d_2(context)
                    .c(android.support.v4.a.a_2.c(context, R.color.primary))
                    .b((CharSequence) "Getting Data...")
                    .k();
        } else {
            progress = null;
        }

        this.progressDialog = progress;
        com.a.b.a_2.a_3 request = com.a.a_2.a("https://service.example/api/" + url);
        String token;
        User currentUser = Auth.store.getCurrentUser();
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
                        getProgressDialog().dismiss();
                        if (key.equals("rh")) {
                            if (!response.has("error")) {
                                UsersFragment.this.showUsers(response.optJSONArray("users"));
                            } else {
                                Context dialogContext = UsersFragment.this.m();
                                if (dialogContext != null) {
                                    new com.zennorel.dialog.c_2(dialogContext)
                                            .c(android.support.v4.a.a_2.c(dialogContext, R.color.color_deep_orange))
                                            .b((int) R.drawable.ic_warning)
                                            .b((CharSequence) "Warning...!")
                                            .a("Ok", new View.OnClickListener() {
                                                @Override
                                                public final void onClick(View view) {
                                                    Auth.store.logout();
                                                    Context loginContext = UsersFragment.this.m();
                                                    // Opens the login screen after logging out
                                                    UsersFragment.this.a(loginContext != null
                                                            ? org.a.a.b.a_2.a(loginContext, LoginActivity.class, new c.d_2[0])
                                                            : null);
                                                }
                                            })
                                            .a((CharSequence) response.optString("message"))
                                            .k();
                                }
                            }
                        }
                    }

                    @Override
                    public void a(com.a.d.a_2 anError) {
                        getProgressDialog().dismiss();
                    }
                });
    }

    public final void showUsers(JSONArray data) {
        int i = 0;
        int j = data.length() - 1;

        if (0 <= j) {
            do {
                String userJson = "" + data.optJSONObject(i);
                this.users.add((new com.google.a.e_2()).a(userJson, User.class));
                if (i == j) {
                    break;
                }

                ++i;
            } while (true);
        }

        ArrayList<User> userList = this.users;
        n childFragmentManager = this.r();
        this.adapter = new UserListAdapter(userList, childFragmentManager);
        RecyclerView usersRv = (RecyclerView) this._$_findCachedViewById(R.id.users_rv);
        usersRv.setAdapter((RecyclerView.a_2) this.adapter);
        UserListAdapter currentAdapter = this.adapter;
        if (currentAdapter != null) {
            currentAdapter.refreshList();
        }
    }

    public final Dialog getProgressDialog() {
        return this.progressDialog;
    }

    public final UserListAdapter getAdapter() {
        return this.adapter;
    }

    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            View rootView = this.v();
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
    public void i() {
        super.i();
        this._$_clearFindViewByIdCache();
    }
}
