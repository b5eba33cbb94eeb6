// Removes the page's header elements, so only the event's content shows in the app.
var headers = document.getElementsByTagName('header');
while (headers.length > 0) {
    headers[0].parentNode.removeChild(headers[0]);
}
