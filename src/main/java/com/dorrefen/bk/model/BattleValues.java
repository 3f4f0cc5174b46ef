package com.dorrefen.bk.model;


public class BattleValues {
}
