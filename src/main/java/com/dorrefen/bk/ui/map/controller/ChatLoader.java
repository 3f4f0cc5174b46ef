package com.dorrefen.bk.ui.map.controller;

import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.service.chat.ChatManager;

import chat.ChatInputView;
import chatui.ChatMapMessageManager;

/**
 * The alliance chat bar over the map: the last messages and the input; open while the input is
 * shown.
 */
public class ChatLoader extends ChatMapMessageManager {

    private final ChatInputView chatInput;

    public ChatLoader(Controller controller, ChatManager chatManager, ChatInputView chatInput) {
        super(controller, chatManager, chatInput);
        this.chatInput = chatInput;
    }

    public boolean isOpen() {
        return chatInput != null && chatInput.isVisible();
    }
}
