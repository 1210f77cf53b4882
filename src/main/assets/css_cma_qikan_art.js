// reader SDK (issue 4): the article page's script: text size chosen in the reader.
function setTextSize(size) {
    document.body.style.fontSize = size + "px";
}
