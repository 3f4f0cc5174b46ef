/*
 * Asks a new player for a nickname on the current world. Edits go into the source through
 * onNicknameChanged, and onSubmit checks the trimmed name and sends it in a background request.
 * Once that request finishes, the tutorial starts and this screen gives way to the tab controller.
 * Going back ends the session instead.
 */
package com.dorrefen.bk.ui.login.create;

import android.os.Bundle;
import android.text.TextUtils;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.NavigationController;
import com.dorrefen.bk.controller.TabController;
import com.dorrefen.bk.dialog.AlertDialogs;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.engine.net.NetworkException;

import java.util.ArrayList;
import java.util.List;

import createaccount.CreateAccountEventListener;
import createaccount.CreateAccountSection;
import createaccount.CreateAccountSource;
import network.NetworkRequest;

/**
 * A new player on a world: asks for the nickname, sends it and starts the game.
 */
public class CreateAccountController extends ListViewController {

    /**
     * Holds the typed nickname between edits and submit; it is created once in initDataSources and
     * reused by every createSections.
     */
    private CreateAccountSource source;
    private CreateAccountEventListener listener;

    @Override
    public String getControllerName() {
        return "CreateAccountController";
    }

    @Override
    protected void initDataSources() {
        source = new CreateAccountSource();
        listener = new CreateAccountEventListener(this);
    }

    @Override
    protected int getTitleResId() {
        return R.string.new_world;
    }

    @Override
    protected List createSections() {
        source.populate(getContext());
        List sections = new ArrayList(1);
        sections.add(new CreateAccountSection(source, getActivity(), listener));
        return sections;
    }

    public void onNicknameChanged(String nickname) {
        source.setNickname(nickname);
    }

    /** Sends the nickname; the game starts once the server took it. */
    public void onSubmit() {
        // Null and blank input are treated alike: "  " trims to "", so the alert shows and nothing
        // is sent.
        final String nickname = source.getNickname() == null ? "" : source.getNickname().trim();
        if (TextUtils.isEmpty(nickname)) {
            new AlertDialogs.AlertDialogBuilder().setCancelable(true)
                    .setMessage(getString(R.string.please_enter_a_nickname_for_the_world, getContext().worldManager.getCurrentWorld().name))
                    .setPositiveButton(R.string.ok).create(getActivity()).show();
            return;
        }
        // The keyboard is closed before the request starts; a null token is passed when the view
        // is gone.
        hideKeyboard(getView() == null ? null : getView().getWindowToken());
        runRequest(new NetworkRequest() {
            @Override
            public void execute() throws NetworkException {
                // Sends the trimmed copy captured at submit, so edits made while the request runs
                // do not change what is sent.
                getSession().changeNickname(nickname);
            }

            @Override
            public void onFinish() {
                // The tutorial starts before the navigation change, and it starts even when no
                // navigation controller is found.
                getSession().tutorial.start();
                NavigationController navigation = getNavigationController();
                if (navigation != null) {
                    // This screen is popped first so that it is not left beneath the tab
                    // controller.
                    navigation.popController();
                    navigation.openController(TabController.class, new Bundle());
                }
            }
        });
    }

    /** Leaving without a nickname ends the session. */
    @Override
    public void handleBack() {
        getActivity().clearSession();
    }
}
