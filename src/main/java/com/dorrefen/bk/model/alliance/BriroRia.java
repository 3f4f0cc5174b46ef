package com.dorrefen.bk.model.alliance;


public class BriroRia {
}
