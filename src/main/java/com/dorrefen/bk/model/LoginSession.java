package com.dorrefen.bk.model;


public class LoginSession {
}
