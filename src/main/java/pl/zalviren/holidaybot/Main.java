/*
 * Entry point that builds the controller and hands control to its endless polling loop.
 */
package pl.zalviren.holidaybot;

import pl.zalviren.holidaybot.controller.MainController;

public class Main {
    public static void main(String[] args) {
        MainController mainController = new MainController();
        mainController.init();
    }
}
