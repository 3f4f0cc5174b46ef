package com.dorrefen.bk.model.alliance;


public class AllianceBattleClash extends AllianceClash {
}
