package com.dorrefen.bk.model;

import java.util.ArrayList;


public class Messages<T extends AbstractMessage> extends ArrayList<T> {
}
