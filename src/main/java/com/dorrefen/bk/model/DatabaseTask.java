package com.dorrefen.bk.model;


public interface DatabaseTask {
}
