// links
var home = "http://example.com/a";
function get(varName) {
    return varName;
}
