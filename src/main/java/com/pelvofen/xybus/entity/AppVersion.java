package com.pelvofen.xybus.entity;

public class AppVersion {
}
