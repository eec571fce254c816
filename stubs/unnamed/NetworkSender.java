/*
 * Stand-in for the SMS billing service, which cannot be had here: it sends nothing and always
 * answers unpaid. Tests may set paid to true.
 */
package unnamed;

public class NetworkSender {
    static boolean paid = false;

    static boolean send(String number, String port, String text) {
        return paid;
    }
}
