package com.dorrefen.bk.model.alliance;


public abstract class AllianceClash {
}
