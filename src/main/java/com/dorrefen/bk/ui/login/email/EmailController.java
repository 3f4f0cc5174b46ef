/*
 * Shows one of the e-mail account forms, chosen by a sub-type number. The static openers put that
 * number and the worlds loader into the arguments. readArguments reads both, initDataSources hands
 * them to the data source, and createSections has the data source build the form for one section.
 */
package com.dorrefen.bk.ui.login.email;

import android.os.Bundle;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.ext.ILoginWorldsLoader;
import com.dorrefen.bk.ui.common.controller.ListViewController;

import java.util.ArrayList;
import java.util.List;

import account.EmailDataSource;
import account.EmailEventListener;
import account.EmailSection;

/**
 * One of the e-mail account forms: 1 login, 2 password recovery, 3 sign-up, 4 change e-mail,
 * 5 change password. The worlds loader reloads the worlds after a form succeeded.
 */
public class EmailController extends ListViewController {

    private static final String KEY_SUB_TYPE = "subType";
    /**
     * The key string stands as it is; the loader goes in through putSerializable, so the loader
     * type has to be Serializable to pass through the Bundle.
     */
    private static final String KEY_LOADER = "StartScreenController";

    /**
     * These numbers are stored in the arguments; here they pick the title, and the data source
     * gets the same number to build its form.
     */
    private static final int LOGIN = 1;
    private static final int RECOVERY = 2;
    private static final int REGISTRATION = 3;
    private static final int CHANGE_EMAIL = 4;
    private static final int CHANGE_PASSWORD = 5;

    private EmailDataSource dataSource;
    private EmailEventListener listener;
    private int subType;
    private ILoginWorldsLoader worldsLoader;

    /**
     * Shared by show and showRegistration, so both routes carry the same two arguments.
     */
    private static Bundle arguments(int subType, ILoginWorldsLoader loader) {
        Bundle args = new Bundle(2);
        args.putInt(KEY_SUB_TYPE, subType);
        args.putSerializable(KEY_LOADER, loader);
        return args;
    }

    private static void show(Controller parent, int subType, ILoginWorldsLoader loader) {
        parent.showController(EmailController.class, arguments(subType, loader));
    }

    public static void showLogin(ListViewController parent, ILoginWorldsLoader loader) {
        show(parent, LOGIN, loader);
    }

    /** The password recovery form (from the login form). */
    public static void open(ListViewController parent, ILoginWorldsLoader loader) {
        show(parent, RECOVERY, loader);
    }

    /**
     * Opened through the activity's navigator instead of a parent controller, so no list
     * controller has to be on screen.
     */
    public static void showRegistration(BkActivity activity, ILoginWorldsLoader loader) {
        activity.navigator.open(EmailController.class, arguments(REGISTRATION, loader));
    }

    public static void showChangeEmail(ListViewController parent, ILoginWorldsLoader loader) {
        show(parent, CHANGE_EMAIL, loader);
    }

    public static void showChangePassword(ListViewController parent, ILoginWorldsLoader loader) {
        show(parent, CHANGE_PASSWORD, loader);
    }

    @Override
    public String getControllerName() {
        return "EmailController";
    }

    @Override
    public void readArguments() {
        // A missing sub-type falls back to the login form; a missing loader comes back as null.
        subType = getArguments().getInt(KEY_SUB_TYPE, LOGIN);
        worldsLoader = (ILoginWorldsLoader) getArguments().getSerializable(KEY_LOADER);
    }

    @Override
    protected void initDataSources() {
        dataSource = new EmailDataSource();
        dataSource.setSubType(subType);
        // Depends on readArguments having run first; otherwise the sub-type is still 0 and the
        // loader is null.
        dataSource.setWorldsLoader(worldsLoader);
        listener = new EmailEventListener(this);
    }

    @Override
    protected int getTitleResId() {
        switch (subType) {
            case RECOVERY:
                return R.string.lost_password;
            case REGISTRATION:
                return R.string.sign_up;
            case CHANGE_EMAIL:
                return R.string.change_email;
            case CHANGE_PASSWORD:
                return R.string.change_password;
            // Login and any unknown number share the login title.
            default:
                return R.string.email_login;
        }
    }

    @Override
    protected List createSections() {
        // The data source builds its sections on every createSections call, from the current
        // context.
        dataSource.buildSections(getContext());
        List sections = new ArrayList(1);
        sections.add(new EmailSection(dataSource, getActivity(), listener));
        return sections;
    }
}
