package com.dorrefen.bk.model.alliance;

import java.util.ArrayList;


public class ForumThreadList extends ArrayList<ForumThread> {
}
