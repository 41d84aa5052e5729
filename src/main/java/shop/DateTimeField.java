/*
 * Wraps an SWT DateTime widget, with an optional label, as either a date picker or a time picker.
 * Each constructor goes through an init method that creates the label first and then the widget,
 * so the label sits ahead of the control in the parent. The getters read year, month and day, or
 * hours, minutes and seconds, from the widget and turn them into java.time values, shifting SWT's
 * zero-based month. Static helpers move a value to the start or end of its day, merge one date
 * field with one time field, and format a field's date with a pattern built once when the class
 * loads.
 */
package shop;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;

public class DateTimeField implements Widgets {
    Label label;
    DateTime dateTime;
    /**
     * Filled once by the static block below and read only by formatDate.
     */
    private final static String datePattern;

    // Расшифровка строковой константы
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 101;
                    break;
                case 1:
                    mask = 61;
                    break;
                case 2:
                    mask = 42;
                    break;
                case 3:
                    mask = 11;
                    break;
                case 4:
                    mask = 57;
                    break;
                case 5:
                    mask = 73;
                    break;
                default:
                    mask = 14;
                    break;
            }
            // Each character is XORed with 114 combined with a mask that repeats every seven
            // positions.
            chars[index] = (char) (chars[index] ^ (114 ^ mask));
            index++;
        } while (index < chars.length);
        datePattern = new String(chars).intern();
    }

    public DateTimeField(Composite parent, String labelText, LocalDate selectedDate) {
    	initLabeledDate(parent, labelText, selectedDate);
    }
    
    public DateTimeField(Composite parent, String labelText, LocalTime selectedTime) {
    	initLabeledTime(parent, labelText, selectedTime);
    }
        
    public DateTimeField(Composite parent, LocalDate selectedDate) {
    	initDate(parent, selectedDate);
    }
    
    /**
     * SWT months run 0 to 11, hence the +1: a widget month of 0 gives January (1). The day is set
     * last, so if withYear or withMonth clamps today's day (for example 31 becomes 28 in
     * February), the clamped value is overwritten anyway.
     */
    public LocalDate getSelectedDate() {
    	return LocalDate.now()
    			.withYear(dateTime.getYear())
    			.withMonth(dateTime.getMonth() + 1)
    			.withDayOfMonth(dateTime.getDay());
    }
    
    public LocalTime getSelectedTime() {
        return timeOf(dateTime);
    }
      
    @Override
    public String getText() {   
    	return dateTime.toString();
    }
        
    @Override
    public String getRawValue() {
        return null;
    }

    @Override
    public void setValue(Object value) {
    }

    @Override
    public DateTime getControl() {
        return dateTime;
    }
    @Override
    public Label getLabel() {
        return label;
    }
    public void initDate(Composite parent, LocalDate selectedDate) {
        this.dateTime = new DateTime(parent, 18468);
        // A null date leaves the widget on its own starting value.
        if (selectedDate != null) {
        	this.dateTime.setDate(selectedDate.getYear(), selectedDate.getMonthValue() - 1, selectedDate.getDayOfMonth());
        }
    }
    
    
    private void initTime(Composite parent, LocalTime selectedTime) {
        this.dateTime = new DateTime(parent, 51328);
        if (selectedTime != null) {
        	this.dateTime.setTime(selectedTime.getHour(), selectedTime.getMinute(), selectedTime.getSecond());
        }
    }
    
    /**
     * Creating the label before the control keeps the label-then-field order inside the parent.
     */
    void initLabeledDate(Composite parent, String labelText, LocalDate selectedDate) {
    	this.label = Widgets.createLabel(parent, Widgets.formatLabel(labelText));
    	initDate(parent, selectedDate);
    }
    
    void initLabeledTime(Composite parent, String labelText, LocalTime selectedTime) {
    	this.label = Widgets.createLabel(parent, Widgets.formatLabel(labelText));
    	initTime(parent, selectedTime);
    }
    
    public LocalDate getSelectedDateEnd() {
    	// LocalDate.from keeps only the date, so the 23:59 set above does not appear in the
    	// result.
    	return LocalDate.from(LocalDateTime.now()
    			.withYear(dateTime.getYear())
    			.withMonth(dateTime.getMonth() + 1)
    			.withDayOfMonth(dateTime.getDay())
    			.withHour(23).withMinute(59).withSecond(0).withNano(0));
    }

    // Удобный метод для получения выбранной даты как LocalDateTime (начало дня)
    public LocalDateTime getSelectedDateStart() {
    	return startOfDay(LocalDateTime.now()
    			.withYear(dateTime.getYear())
    			.withMonth(dateTime.getMonth() + 1)
    			.withDayOfMonth(dateTime.getDay()));
    }

    // Удобный метод для получения выбранной даты как LocalDateTime (конец дня)
    public LocalDateTime getSelectedDateTimeEnd() {
    	return endOfDay(LocalDateTime.now()
    			.withYear(dateTime.getYear())
    			.withMonth(dateTime.getMonth() + 1)
    			.withDayOfMonth(dateTime.getDay()));
    }
    
    // Метод для комбинирования даты и времени в LocalDateTime
    public static LocalDateTime combineDateAndTime(DateTimeField dateField, DateTimeField timeField) {
        // Only the year, month and day come from dateField and only the time comes from timeField.
        // A date of 2024-03-05 and a time of 14:30:15 give 2024-03-05T14:30:15 with zero nanos.
        LocalDateTime result = LocalDateTime.now();
        LocalDate date = dateField.getSelectedDate();
        result = result.withYear(date.getYear())
                      .withMonth(date.getMonthValue())
                      .withDayOfMonth(date.getDayOfMonth());
        
        LocalTime time = timeField.getSelectedTime();
        result = result.withHour(time.getHour())
                      .withMinute(time.getMinute())
                      .withSecond(time.getSecond())
                      .withNano(0);
        
        return result;
    }
    // Метод для получения LocalDateTime на начало дня (00:00:00)
    public static LocalDateTime startOfDay(LocalDateTime dateTime) {
        return dateTime.withHour(0).withMinute(0).withSecond(0).withNano(0);
    }
    // Метод для получения LocalDateTime на конец дня (23:59:00)
    public static LocalDateTime endOfDay(LocalDateTime dateTime) {
        // The end is 23:59:00, so a moment such as 23:59:30 on the same day lies after it.
        return dateTime.withHour(23).withMinute(59).withSecond(0).withNano(0);
    }
    
    public static String formatDate(DateTimeField dateField) {
        // The result keeps the current clock time together with the selected date, so the pattern
        // decides whether any time appears in the output.
        LocalDateTime localDate = dateTimeOf(dateField);
        return localDate.format(DateTimeFormatter.ofPattern(datePattern));
    }
   
    
 // Удобный метод для преобразования DateTime в LocalTime
    public static LocalTime timeOf(DateTime dateTime) {
        // Nanos are zeroed so that two reads of the same widget selection compare equal.
        return LocalTime.now()
            .withHour(dateTime.getHours())
            .withMinute(dateTime.getMinutes())
            .withSecond(dateTime.getSeconds())
            .withNano(0);
    }
// Удобный метод для преобразования выбранной даты поля в LocalDateTime
   public static LocalDateTime dateTimeOf(DateTimeField dateField) {
       // Reads the widget through getControl, so it returns the same date as getSelectedDate but
       // as a LocalDateTime carrying the current time of day.
       return LocalDateTime.now()
           .withYear(dateField.getControl().getYear())
           .withMonth(dateField.getControl().getMonth() + 1)
           .withDayOfMonth(dateField.getControl().getDay());

   }
}
