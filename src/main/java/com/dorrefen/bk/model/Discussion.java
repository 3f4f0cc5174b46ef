package com.dorrefen.bk.model;


public class Discussion extends AbstractMessage {
}
