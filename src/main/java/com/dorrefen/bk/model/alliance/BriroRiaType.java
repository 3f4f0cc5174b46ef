package com.dorrefen.bk.model.alliance;


public enum BriroRiaType {
    UNKNOWN
}
