/*
 * Carries one seat's position and state between Java and JavaScript. bridge_ModelFromJSDictionary
 * reads a JS map into a new instance, and bridge_JSDictionaryFromModel writes an instance into a
 * new WritableMap under the same keys. Both methods cover the same eight keys, so a round trip
 * keeps them. seatModel is in neither, so it stays at its default 0 after reading and is never
 * sent to JS.
 */
package com.privazo.film.model;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

public class SmartSeatModel {

    private int row;
    private int col;
    private int rowNumber;
    private int colNumber;
    private int seatModel;

    private int rowLocation;
    private int colLocation;
    private int loveIndex;

    private String status;


    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getCol() {
        return col;
    }

    public void setCol(int col) {
        this.col = col;
    }

    public int getRowNumber() {
        return rowNumber;
    }

    public void setRowNumber(int rowNumber) {
        this.rowNumber = rowNumber;
    }

    public int getColNumber() {
        return colNumber;
    }

    public void setColNumber(int colNumber) {
        this.colNumber = colNumber;
    }

    public int getSeatModel() {
        return seatModel;
    }

    public void setSeatModel(int seatModel) {
        this.seatModel = seatModel;
    }

    public int getRowLocation() {
        return rowLocation;
    }

    public void setRowLocation(int rowLocation) {
        this.rowLocation = rowLocation;
    }

    public int getColLocation() {
        return colLocation;
    }

    public void setColLocation(int colLocation) {
        this.colLocation = colLocation;
    }

    public int getLoveIndex() {
        return loveIndex;
    }

    public void setLoveIndex(int loveIndex) {
        this.loveIndex = loveIndex;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns a new map on each call, with the seven int fields as JS numbers and status as a
     * string.
     */
    public WritableMap bridge_JSDictionaryFromModel(){

        WritableMap dict = Arguments.createMap();
        dict.putString("status",status);
        dict.putInt("colLocation",colLocation);
        dict.putInt("rowLocation",rowLocation);
        dict.putInt("colNumber",colNumber);
        dict.putInt("rowNumber",rowNumber);
        dict.putInt("col",col);
        dict.putInt("row",row);
        dict.putInt("loveIndex",loveIndex);

        return dict;
    }

    /**
     * JS is expected to send all eight keys, since each one is read with no hasKey check;
     * seatModel is not read and stays 0 in the new model.
     */
    public static SmartSeatModel bridge_ModelFromJSDictionary(ReadableMap jsDictionary){
        SmartSeatModel model = new SmartSeatModel();
        model.setStatus(jsDictionary.getString("status"));
        model.setColLocation(jsDictionary.getInt("colLocation"));
        model.setRowLocation(jsDictionary.getInt("rowLocation"));
        model.setColNumber(jsDictionary.getInt("colNumber"));
        model.setRowNumber(jsDictionary.getInt("rowNumber"));
        model.setCol(jsDictionary.getInt("col"));
        model.setRow(jsDictionary.getInt("row"));
        model.setLoveIndex(jsDictionary.getInt("loveIndex"));
        return model;
    }

}
