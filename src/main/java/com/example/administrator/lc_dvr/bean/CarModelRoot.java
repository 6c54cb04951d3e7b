package com.example.administrator.lc_dvr.bean;

import java.util.List;

/**
 * The car models server's reply.
 */
public class CarModelRoot {
    private List<CarModel> data;

    public List<CarModel> getData() {
        return data;
    }
}
