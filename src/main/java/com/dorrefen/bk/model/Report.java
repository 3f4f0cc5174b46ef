package com.dorrefen.bk.model;


public class Report {
}
