package com.bridaro.schoolschedule;

/**
 * One lesson of a day: its number, name and room, all as text.
 */
public class ScheduleItem {

    private String number;
    private String name;
    private String room;

    public ScheduleItem(String number, String name, String room) {
        this.number = number;
        this.name = name;
        this.room = room;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }
}
