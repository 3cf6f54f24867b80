/*
 * Polls a fixed set of search queries once a minute, parses each JSON response into offers, and
 * mails an HTML digest of the offers not yet reported. init drives the loop, calling
 * initHolidayUrls to rebuild the query list and findHolidays to turn each response stream into
 * offers. The sentHolidays list is the only memory kept across cycles, so a restart reports
 * everything again.
 */
package pl.zalviren.holidaybot.controller;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.json.Json;
import javax.json.stream.JsonParser;

import pl.zalviren.holidaybot.domain.Holiday;
import pl.zalviren.holidaybot.domain.HolidayFilter;
import pl.zalviren.holidaybot.utils.MailBox;

public class MainController {
    private ArrayList<HolidayFilter> holidayFilters = new ArrayList<>();
    /**
     * Every offer seen so far, across all filters and cycles; contains and containsAll rely on
     * Holiday's equals to decide what counts as already reported.
     */
    private ArrayList<Holiday> sentHolidays = new ArrayList<>();
    private MailBox mailBox;

    public void init() {
        mailBox = new MailBox("Offer Notifier", "notifier@mail.example", "notifier@mail.example", "notifier@mail.example", "notifier-user", "YOUR_PASSWORD");
        JsonParser parser = null;
        InputStream is;
        ArrayList<Holiday> foundHolidays;

        // Runs until the process is killed; the sleep comes first, so the first check happens a
        // minute after start.
        while (true) {
            try {
                Thread.sleep(60000);

                initHolidayUrls();

                for (HolidayFilter holidayFilter : holidayFilters) {
                    is = holidayFilter.getUrl().openStream();
                    try {
                        parser = Json.createParser(is);
                        foundHolidays = findHolidays(parser);
                        // The parser is closed in the try and the stream in finally, so the stream
                        // is released even when parsing throws.
                        parser.close();
                    } finally {
                        is.close();
                    }
                    // No mail is sent when every found offer was already reported, including when
                    // the response held no offers.
                    if (!sentHolidays.containsAll(foundHolidays)) {
                        StringBuilder sb = new StringBuilder();
                        for (Holiday holiday : foundHolidays) {
                            if (!sentHolidays.contains(holiday)) {
                                sb.append("<p><b>" + holiday.getHotel() + "</b> - " + holiday.getDestination() + ", <font color=\"#6699FF\">" + holiday.getPrice() + "zł</font></p>");
                            }
                            // Each found offer is recorded, new or not, so it is left out of later
                            // mails.
                            sentHolidays.add(holiday);
                        }
                        // The description is set as the title on the shared mailbox right before
                        // each send, once per filter with new offers.
                        mailBox.setTitle(holidayFilter.getDescription());
                        mailBox.sendMail("<p># <a href=\"" + holidayFilter.getSiteUrl() + "\">Link do ofert</a></p> <p>" + sb + "</p>");
                    }
                }

            } catch (Exception e) {
                // Any failure, such as a network or parse error, is printed and the loop goes on;
                // filters after the failing one wait for the next cycle.
                e.printStackTrace();
            }
        }
    }

    /**
     * Each filter pairs a search endpoint URL that returns JSON with a mail description and a
     * browser link placed in the mail body.
     */
    private void initHolidayUrls() throws MalformedURLException {
        // Clearing first keeps the list at exactly the filters added below instead of growing each
        // cycle.
        holidayFilters.clear();

        holidayFilters.add(new HolidayFilter(new URL("http://www.itaka.pl/ajax/search/?filter=&currpage=1&pricetype=person&eventtype=0&date_from=21.06.2014&date_to=30.04.2015&duration=long&destinations%5B%5D=grecja" +
                "&destinations%5B%5D=wyspy-kanaryjskie&destinations%5B%5D=wlochy&destinations%5B%5D=chorwacja&destinations%5B%5D=cypr&destinations%5B%5D=dominikana&destinations%5B%5D=grecja&destinations%5B%5D=hiszpania" +
                "&destinations%5B%5D=maroko&destinations%5B%5D=wlochy&destinations%5B%5D=wyspy-kanaryjskie&adults=2&childs=0&child_age%5B%5D=21.06.2009&foods%5B%5D=1&standard=&price=upto2&promotions%5B%5D=lmsonly&grade=&order=price%7Casc"),
                "Nowe - Itaka, 13-15 dni, All Inclusive, do 2000zł", "http://www.itaka.pl/last-minute/?duration=long&destinations%5B%5D=grecja&destinations%5B%5D=wyspy-kanaryjskie&destinations%5B%5D=wlochy" +
                "&destinations%5B%5D=chorwacja&destinations%5B%5D=cypr&destinations%5B%5D=dominikana&destinations%5B%5D=grecja&destinations%5B%5D=hiszpania&destinations%5B%5D=maroko&destinations%5B%5D=wlochy" +
                "&destinations%5B%5D=wyspy-kanaryjskie&foods%5B%5D=1&standard=&price=upto2&promotions%5B%5D=lmsonly&grade=&order=price%7Casc"));

        holidayFilters.add(new HolidayFilter(new URL("http://www.itaka.pl/ajax/search/?filter=&currpage=1&pricetype=person&eventtype=0&date_from=21.06.2014&date_to=30.04.2015&duration=long&destinations%5B%5D=grecja" +
                "&destinations%5B%5D=wyspy-kanaryjskie&destinations%5B%5D=wlochy&destinations%5B%5D=chorwacja&destinations%5B%5D=cypr&destinations%5B%5D=dominikana&destinations%5B%5D=grecja&destinations%5B%5D=hiszpania" +
                "&destinations%5B%5D=maroko&destinations%5B%5D=wlochy&destinations%5B%5D=wyspy-kanaryjskie&adults=2&childs=0&child_age%5B%5D=21.06.2009&foods%5B%5D=2&standard=&price=upto2&promotions%5B%5D=lmsonly&grade=&order=price%7Casc"),
                "Nowe - Itaka, 13-15 dni, 2 posiłki, do 2000zł", "http://www.itaka.pl/last-minute/?duration=long&destinations%5B%5D=grecja&destinations%5B%5D=wyspy-kanaryjskie&destinations%5B%5D=wlochy" +
                "&destinations%5B%5D=chorwacja&destinations%5B%5D=cypr&destinations%5B%5D=dominikana&destinations%5B%5D=grecja&destinations%5B%5D=hiszpania&destinations%5B%5D=maroko&destinations%5B%5D=wlochy" +
                "&destinations%5B%5D=wyspy-kanaryjskie&foods%5B%5D=2&standard=&price=upto2&promotions%5B%5D=lmsonly&grade=&order=price%7Casc"));

    }

    /**
     * Walks the token stream flatly, ignoring nesting, so any object with these keys contributes.
     * A "title" key starts a new offer and "price" adds it to the result; e.g. keys title, stars,
     * destination, price yield one offer, while a second title before a price drops the first.
     */
    private ArrayList<Holiday> findHolidays(JsonParser parser) {
        ArrayList<Holiday> result = new ArrayList<>();
        Holiday temp = null;
        JsonParser.Event event;

        while (parser.hasNext()) {
            event = parser.next();
            switch (event) {
                case KEY_NAME:
                    if (parser.getString().equals("title")) {
                        temp = new Holiday();
                        // next moves to the value token; getString reads it as text and throws if
                        // the value is neither a string nor a number, which ends the cycle through
                        // init's catch.
                        parser.next();
                        temp.setHotel(parser.getString());
                    } else if (parser.getString().equals("stars")) {
                        parser.next();
                        temp.setStars(parser.getString());
                    } else if (parser.getString().equals("destination")) {
                        parser.next();
                        temp.setDestination(parser.getString());
                    } else if (parser.getString().equals("price")) {
                        // the price completes an offer
                        parser.next();
                        temp.setPrice(parser.getString());
                        result.add(temp);
                    }
                    break;
            }
        }

        return result;
    }
}
