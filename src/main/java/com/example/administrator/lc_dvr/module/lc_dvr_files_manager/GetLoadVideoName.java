package com.example.administrator.lc_dvr.module.lc_dvr_files_manager;

/**
 * Made by DeviceActivity when it lists the local videos; the list calls none of its members.
 */
public class GetLoadVideoName {
}
